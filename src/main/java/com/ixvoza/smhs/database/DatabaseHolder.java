/*
 * Declares an empty class in the database package, with no fields or methods.
 */
package com.ixvoza.smhs.database;

public class DatabaseHolder {

}
