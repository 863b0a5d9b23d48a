/*
 * Keeps the stored profile and its attributes current and reports whether a refresh changed stored
 * data. refreshIfNeeded chooses between a full profile request and separate requests for each
 * expired attribute name. Both paths can end in fetchHomeDoc, which refreshes the home document
 * and then the next-item data. Results are written through the content resolver.
 * refreshAttributeList is called separately by RefreshTask to fetch named attributes and store
 * each as a new item with the next sequence number.
 */
package com.ixvoza.smhs.refresh;

import android.content.ContentResolver;
import android.content.Context;

import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.TermsAndConditions;
import com.ixvoza.smhs.poll.HomeDocument;
import com.ixvoza.smhs.poll.MyNextItem;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.sync.ProfileMapper;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.e.request.ProfileRequest;

public class RefreshHelper
{

    public RefreshHelper()
    {
    }

    /**
     * The last argument only decides whether a full profile refresh goes on to fetch the home
     * document; the attribute path always fetches it. A missing expire time reads as -1, so any
     * current time is at or past it and a full refresh runs.
     */
    public static boolean refreshIfNeeded(Context context, AppSettings appsettings, ViewType viewtype, boolean flag)
        throws ErrorCodeException, TermsAndConditionsRequiredException
    {
        long l = SettingsStore.getLong(context.getContentResolver(), "profile_expire_time", -1L);
        int i = ContentDatabase.getMaxProfileSequence(context.getContentResolver());
        // A maximum sequence of 0 or less means no profile items are stored yet, so refreshing
        // single attributes is not enough.
        if (System.currentTimeMillis() >= l || i <= 0)
            return refreshProfile(context, appsettings, viewtype, false, flag);
        else
            return refreshAttributes(context, appsettings, viewtype, false);
    }

    private static boolean refreshAttributes(Context context, AppSettings appsettings, ViewType viewtype, boolean flag)
    {
        // Each expired name is requested on its own. A failure for one name is logged and the loop
        // goes on with the next.
        String as[] = ContentDatabase.getExpiredNames(context.getContentResolver(), System.currentTimeMillis());
        for (String s : as)
        {
            try
            {
                NetworkResponse networkresponse = (new ProfileRequest(context, appsettings, s, viewtype)).execute(context);
                // Only a changed (not 304) response is saved and marks the refresh as changed.
                if (!networkresponse.isNotModified())
                {
                    ProfileMapper profilemapper = new ProfileMapper(networkresponse, context, appsettings);
                    profilemapper.checkResponse();
                    profilemapper.updateItemByName(context.getContentResolver());
                    flag = true;
                }
            }
            catch (Exception exception)
            {
                FileLogger.logExceptionWithMessage(exception, "Failed to retrieve attibute [%s]", new Object[] {
                    s
                });
            }
        }

        // Passing null makes fetchHomeDoc build the home document from stored content. The flag is
        // true here if any attribute was saved.
        return fetchHomeDoc(context, appsettings, viewtype, flag, null);
    }

    private static boolean refreshProfile(Context context, AppSettings appsettings, ViewType viewtype, boolean flag, boolean flag1)
        throws ErrorCodeException, TermsAndConditionsRequiredException
    {
        // The stored ETag is sent with the request, so an unchanged profile can come back as
        // not-modified.
        String s = SettingsStore.getString(context.getContentResolver(), "profile_etag", null);
        NetworkResponse networkresponse = (new ProfileRequest(context, appsettings, viewtype, s)).execute(context);
        ProfileMapper profilemapper = new ProfileMapper(networkresponse, context, appsettings);
        // On not-modified only the response headers are stored, and the method returns the flag
        // passed in.
        if (networkresponse.isNotModified())
        {
            profilemapper.updateHeaders(context.getContentResolver());
        } else
        {
            profilemapper.checkResponse();
            profilemapper.saveAll(context.getContentResolver());
            // loadOpCo and loadServicePlanType reload appsettings from the data saveAll just
            // wrote, so requests that follow in this refresh use the new values.
            appsettings.loadOpCo(context.getContentResolver());
            appsettings.loadServicePlanType(context.getContentResolver());
            TermsAndConditions termsandconditions = profilemapper.getTerms();
            // The exception ends the refresh before the home document is fetched, and the profile
            // has already been saved at this point.
            if (termsandconditions != null && !SettingsStore.getBoolean(context.getContentResolver(), "termsandconditionsaccepted"))
            {
                FileLogger.info((new StringBuilder()).append("TERMS PROFILE").append(SettingsStore.getBoolean(context.getContentResolver(), "termsandconditionsaccepted")).toString(), new Object[0]);
                throw new TermsAndConditionsRequiredException(termsandconditions);
            }
            // fetchHomeDoc gets true, so a changed profile returns true here. With flag1 false, a
            // saved profile still returns the flag passed in.
            if (flag1)
                flag = fetchHomeDoc(context, appsettings, viewtype, true, profilemapper.getOtherServices());
        }
        return flag;
    }

    private static boolean fetchHomeDoc(Context context, AppSettings appsettings, ViewType viewtype, boolean flag, HomeDocument homedocument)
    {
        if (homedocument == null)
            homedocument = new HomeDocument(context.getContentResolver());
        try
        {
            FileLogger.info("Getting home doc", new Object[0]);
            // A document that refresh reports as unchanged is not saved and leaves flag as it was.
            if (homedocument.refresh(context, appsettings, viewtype))
            {
                homedocument.save(context.getContentResolver());
                flag = true;
            }
        }
        catch (Exception exception)
        {
            // A home document failure returns at once, so the next-item refresh is skipped.
            FileLogger.logExceptionWithMessage(exception, "Failed to get/parse Pollux data", new Object[0]);
            return flag;
        }
        try
        {
            FileLogger.info("Getting my next item", new Object[0]);
            MyNextItem mynextitem = new MyNextItem(context.getContentResolver());
            // The next-item step runs even when the home document was unchanged. A failure in it
            // is logged and the earlier flag is returned.
            if (mynextitem.refresh(context, appsettings, viewtype))
            {
                mynextitem.save();
                return true;
            }
            return flag;
        }
        catch (Exception exception1)
        {
            FileLogger.logExceptionWithMessage(exception1, "Failed to get/parse Pollux data", new Object[0]);
        }
        return flag;
    }

    /**
     * Unlike refreshAttributes, changed attributes are stored under new sequence numbers rather
     * than updated by name. An empty array does nothing, not even the sequence query.
     */
    public static void refreshAttributeList(Context context, AppSettings appsettings, String as[], ViewType viewtype)
    {
        if (as.length > 0)
        {
            int i = ContentDatabase.getMaxProfileSequence(context.getContentResolver());
            for (String s : as)
            {
                try
                {
                    NetworkResponse networkresponse = (new ProfileRequest(context, appsettings, s, viewtype)).execute(context);
                    if (!networkresponse.isNotModified())
                    {
                        ProfileMapper profilemapper = new ProfileMapper(networkresponse, context, appsettings);
                        profilemapper.checkResponse();
                        ContentResolver contentresolver = context.getContentResolver();
                        // Incremented before use, so with a stored maximum of 3 and two changed
                        // names, they get 4 and 5. Names answered not-modified, or failing before
                        // this line, use no number.
                        i++;
                        profilemapper.updateItemSequence(contentresolver, i);
                    }
                }
                catch (Exception exception)
                {
                    FileLogger.logExceptionWithMessage(exception, (new StringBuilder()).append("Failed to retrieve attibute [").append(s).append("]").toString(), new Object[0]);
                }
            }
        }
    }
}
