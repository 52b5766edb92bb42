/*
 * Declares an empty interface with no members to implement.
 */
package com.telnonor.carmaintenance.dao;

public interface IEnumTable {
	

}
