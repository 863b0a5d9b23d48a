/*
 * Holds one constant key string, typed as Object, for a gauge title image.
 */
package com.ixvoza.smhs.database;

public class GaugeImageKeys{
	public static final Object imageTitleGauge =(Object) "imagetitlegauge1";
}
