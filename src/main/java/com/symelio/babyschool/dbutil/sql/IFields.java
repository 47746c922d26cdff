/*
 * Declares no members, so a reference of this type exposes no calls.
 */
package com.symelio.babyschool.dbutil.sql;

public interface IFields {
}
