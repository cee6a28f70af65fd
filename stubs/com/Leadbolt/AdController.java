// Stand-in for the Leadbolt ad SDK's controller, which no registry serves: it shows no ad and
// fetches nothing.
package com.Leadbolt;

import android.app.Activity;

public class AdController {

	public AdController(Activity activity, String sectionId) {
	}

	public void loadAd() {
	}
}
