/*
 * Holds the push service's permission name as a string constant.
 */
package com.vallaria.pocketbuy;

public final class Manifest {
	public Manifest() {  
    }  
    public static final class permission {  
        public static final String pocketbuy = "getui.permission.GetuiService.com.vallaria.pocketbuy";  
    }
}
