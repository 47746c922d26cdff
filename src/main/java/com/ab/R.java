package com.ab;

public final class R {
	/**
	 * Class containing drawable resources.
	 */
	public static final class drawable {
		/** The resource ID for the drawable displayed in the header. */
		public static final int ic_pulltorefresh_arrow = 2130837684;

		/** The resource ID for the drawable displayed in the header. */
		public static final int ic_pulltorefresh_arrow_up = 2130837685;
	};

	/**
	 * Class containing IDs for layout views.
	 */
	public static final class id {
		/** The resource ID for the header View. */
		public static final int pull_to_refresh_header = 2131362210;

		/** The resource ID for the image displayed in the header. */
		public static final int pull_to_refresh_image = 2131362215;

		/** The resource ID for the progress bar displayed in the header. */
		public static final int pull_to_refresh_progress = 2131362214;

		/** The resource ID for the text displayed in the header. */
		public static final int pull_to_refresh_text = 2131362216;

		/** The resource ID for the text displayed in the header. */
		public static final int pull_to_refresh_updated_at = 2131362217;

		public static final int pull_to_load_progress = 2131362211;
		public static final int pull_to_load_image = 2131362212;
		public static final int pull_to_load_text = 2131362213;
	};

	/**
	 * Class containing layout resources.
	 */

	public static final class layout {
		/** The resource ID for the header layout. */
		public static final int refresh_header = 2130903192;
		public static final int refresh_footer = 2130903191;

	};

	/**
	 * Class containing string resources.
	 */

	public static final class string {
		/** The resource ID for the string displayed for the updated date. */
		public static final int pull_to_refresh_update_date = 2131099654;

		/** The resource ID for the string displayed when the header is pulled. */
		public static final int pull_to_refresh_pull_label = 2131099648;

		/**
		 * The resource ID for the string displayed when the user pulls and
		 * releases the header.
		 */
		public static final int pull_to_refresh_release_label = 2131099649;

		/**
		 * The resource ID for the string displayed when the header is being
		 * refreshed.
		 */
		public static final int pull_to_refresh_refreshing_label = 2131099650;

		public static final int pull_to_refresh_footer_pull_label = 2131099652;
		public static final int pull_to_refresh_footer_release_label = 2131099651;
		public static final int pull_to_refresh_footer_refreshing_label = 2131099653;
	};
};
