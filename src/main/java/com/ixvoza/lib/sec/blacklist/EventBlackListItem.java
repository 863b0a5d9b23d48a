/*
 * Holds one blacklist rule made of action, context and tag patterns, and tests events against it.
 * The constructor classifies each pattern string once by where its '*' wildcards sit and keeps the
 * result beside it. isBlacklisted reads "event-action" and "event-context" from the event payload
 * and compares each with isStringBlacklisted using the stored position. A null action or context
 * pattern matches any value, and every part must match for the rule to apply.
 */
package com.ixvoza.lib.sec.blacklist;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.utils.LogUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EventBlackListItem {

	public enum WildcardPosition {

		NONE, WILDCARD_AT_BEGINNING, WILDCARD_AT_END, WILDCARD_AT_BEGINNING_AND_END, WILDCARD_INBETWEEN
	}

	private WildcardPosition mActionMatcher;

	private WildcardPosition mContextMatcher;

	/**
	 * Parallel to mTagPatterns: index i holds the wildcard position of tag pattern i.
	 */
	private ArrayList<WildcardPosition> mTagMatchers;

	private String mActionPattern;

	private String mContextPattern;

	private ArrayList<String> mTagPatterns;

	public EventBlackListItem( final String pActionPattern, final String pContextPattern, final String pTagPatterns) {

		mActionPattern = pActionPattern;
		mActionMatcher = findMatcherForString( mActionPattern);

		mContextPattern = pContextPattern;
		mContextMatcher = findMatcherForString( mContextPattern);

		mTagPatterns = new ArrayList<String>();
		mTagMatchers = new ArrayList<WildcardPosition>();

		if (pTagPatterns != null) {
			// StringTokenizer skips empty tokens, so "a,,b" yields two patterns. Each token is
			// trimmed before it is classified, e.g. " x* " becomes "x*" with WILDCARD_AT_END.
			final StringTokenizer tagTokenizer = new StringTokenizer( pTagPatterns, ",");

			while (tagTokenizer.hasMoreTokens()) {
				final String token = tagTokenizer.nextToken();
				if (token != null) {
					mTagPatterns.add( token.trim());
					mTagMatchers.add( findMatcherForString( token.trim()));
				}
			}
		}

	}

	private WildcardPosition findMatcherForString( final String pString) {

		if (pString == null || pString.length() == 0) return WildcardPosition.NONE;

		// Both ends are checked first, so "*tap*" counts as contained text rather than a leading
		// wildcard. A lone "*" also lands here because its first and last character are the same
		// star.
		if (pString.charAt( 0) == '*' && pString.charAt( pString.length() - 1) == '*') return WildcardPosition.WILDCARD_AT_BEGINNING_AND_END;

		if (pString.charAt( 0) == '*') return WildcardPosition.WILDCARD_AT_BEGINNING;

		if (pString.charAt( pString.length() - 1) == '*') return WildcardPosition.WILDCARD_AT_END;

		// Reached only when neither end is a star, e.g. "btn*tap".
		if (pString.indexOf( '*') != -1) return WildcardPosition.WILDCARD_INBETWEEN;

		return WildcardPosition.NONE;
	}

	protected boolean isBlacklisted( final Event pEvent) {

		boolean actionBlacklisted = false;
		boolean contextBlacklisted = false;
		boolean finalResult = false;

		if (pEvent != null) {

			if (mActionPattern == null) {
				actionBlacklisted = true;
			} else if (isStringBlacklisted( (String) pEvent.getPayload().get( "event-action"), mActionPattern, mActionMatcher)) {
				actionBlacklisted = true;
				LogUtils.d( "Action caught by blacklist-pattern: " + mActionPattern);
			}

			if (mContextPattern == null) {
				contextBlacklisted = true;
			} else if (isStringBlacklisted( (String) pEvent.getPayload().get( "event-context"), mContextPattern, mContextMatcher)) {
				contextBlacklisted = true;
				LogUtils.d( "Context caught by blacklist-pattern: " + mContextPattern);
			}

			// tag patterns are not matched against the event; any configured tag pattern prevents a match
			final boolean tagBlacklisted = (mTagPatterns == null || mTagPatterns.size() == 0);

			finalResult = actionBlacklisted && contextBlacklisted && tagBlacklisted;
		}

		return finalResult;
	}

	private boolean isStringBlacklisted( final String pString, final String pMatchString, final WildcardPosition pMatchPosition) {

		// A null event value never matches, so a rule with a pattern never catches an event
		// lacking that payload key.
		if (pMatchPosition == null || pString == null || pMatchString == null) return false;

		switch (pMatchPosition) {
			case NONE:
				return (pString.equals( pMatchString));
			case WILDCARD_AT_BEGINNING:
				// For example "*-tap" gives the postfix "-tap", which matches "button-tap".
				final String pPostfix = pMatchString.substring( 1);
				return (pString.endsWith( pPostfix) || pString.equals( pPostfix));
			case WILDCARD_AT_END:
				final String pPrefix = pMatchString.substring( 0, pMatchString.length() - 1);
				return (pString.startsWith( pPrefix) || pString.equals( pPrefix));
			case WILDCARD_AT_BEGINNING_AND_END:
				// A lone "*" yields "" here, and every string contains "", so it matches any
				// non-null value.
				final String pContained = pMatchString.length() > 1 ? pMatchString.substring( 1, pMatchString.length() - 1) : "";
				return (pString.contains( pContained) || pString.equals( pContained));
			case WILDCARD_INBETWEEN:
				// "btn*tap" splits into ["btn","tap"], and the star may match nothing, so "btntap"
				// matches too. A pattern with two inner stars such as "a*b*c" gives three parts
				// and never matches.
				final String parts[] = pMatchString.split( "\\*");
				if (parts.length != 2) return false;
				return (pString.startsWith( parts[0]) && pString.endsWith( parts[1]));
			default:
				return false;
		}
	}

	@Override
	public String toString() {
		// Tag patterns are not included in this text.
		return "Action: " + mActionPattern + " (" + mActionMatcher.name() + "); Context: " + mContextPattern + " (" + mContextMatcher.name() + ")";
	}

}
