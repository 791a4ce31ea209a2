/*
 * Answers whether a device model string belongs to a fixed list. Callers get one lazily created
 * shared instance from getInstance, then call isTPhoneModelHelprContained, which delegates to
 * judgeModel.
 */
package com.mitetra.photoselector;

public class TPhoneModelHelpr {
	private static TPhoneModelHelpr instance;
	/**
	 * Entries are compared case-insensitively but whitespace counts, so "Coolpad 5219  " matches
	 * only input carrying the same trailing spaces.
	 */
	private final String modelArray[] = { "ZTE G718C", "ZTE G718C ", "GN715",
			"Lenovo S856", "Lenovo S90-t", "HS-EG98C", "HS-EG966", "LA2-E",
			"ZTE N919D", "DOOV T35L", "HTC_M8Sx", "Coolpad 8297-T01",
			"Coolpad 8675_S01", "Coolpad 8297-W01", "Coolpad 7295C_C00",
			"Coolpad 5216S", "Coolpad 5218S", "Coolpad 5891Q", "Coolpad 7268",
			"Coolpad 5930", "Coolpad 5219  ", "Coolpad 5891", "Coolpad 5950",
			"vivo Y27", "vivo Y13L", "GN9005", "Lenovo S860e", "ZTE A880",
			"Coolpad 5951  ", "M812C", "Lenovo K30-T", "M355", "EG98",
			"Nokia_X", "OPPO 3007", "Lingwin K5", "Nexus 5", "N958St", "U558",
			"3007", "1105", "1107" };

	public static TPhoneModelHelpr getInstance() {
		if (instance == null) {
			instance = new TPhoneModelHelpr();
			return instance;
		}
		return instance;
	}

	public boolean isTPhoneModelHelprContained(String model) {
		return judgeModel(model);
	}

	private boolean judgeModel(String model) {
		if (model != null) {
			for (int i = 0; i < modelArray.length; i++) {
				// Any non-null model containing "Coolpad" (case-sensitive) returns true on the
				// first pass, whatever the list holds; null always yields false.
				if (modelArray[i].equalsIgnoreCase(model)
						|| model.contains("Coolpad")) {
					return true;
				}
			}
		}
		return false;
	}

}
