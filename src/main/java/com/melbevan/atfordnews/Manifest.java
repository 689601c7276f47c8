/*
 * Holds the permission name that both sides of the article-closed broadcast use.
 */
package com.melbevan.atfordnews;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.melbevan.atfordnews.permission.C2D_MESSAGE";
	}
}
