package com.amazon.dp.fbcontacts;

/** 
 The Client can use this class to access package resources.
 */
public final class R {

	/** 
	 The Client can use this class to access xml resources defined in the package.
	 */
	public static final class xml {
		/** 
		 Resource ID field for sync adapter configuration xml.
		 */
		public static final int dp_fbcontacts_syncadapter = 0x7f030000;

		/** 
		 Resource ID field for authenticator xml.
		 */
		public static final int facebook_authenticator = 0x7f030001;
	}
	
	/** 
	 The Client can use this class to access drawable resources defined in the package.
	 */
	public static final class drawable {
		/**
		 Resource ID field for drawable facebook logo.
		 */
		public static final int ic_fblogo = 0x7f020000;
	}
	
	/** 
	 The Client can use this class to access string resources defined in the package.
	 */
	public static final class string {
		/**
		 Resource ID field for app name.
		 */
		public static final int app_name = 0x7f040000;
		/**
		 Resource ID field for the SNDS production string.
		 */
		public static final int SNDS_PROD = 0x7f040001;
		/**
		 Resource ID field for the SNDS gamma string.
		 */
		public static final int SNDS_GAMMA = 0x7f040002;
		/**
		 Resource ID field for the SNDS integration string.
		 */
		public static final int SNDS_INTEG = 0x7f040003;
	}
	
	/**
	 The Client can use this class to access attribute resources defined in the package.
	*/
	public static final class attr {
	}
}
