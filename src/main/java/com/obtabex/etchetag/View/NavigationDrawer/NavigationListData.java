/*
 * Declares an empty final class with no members.
 */
package com.obtabex.etchetag.View.NavigationDrawer;

public final class NavigationListData 
{
}
