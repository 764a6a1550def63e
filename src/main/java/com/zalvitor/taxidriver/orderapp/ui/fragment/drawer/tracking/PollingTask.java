/*
 * Timer task that, on each run, asks its fragment to poll for that fragment's tracking status and
 * hands over a new PollingCallback, which increments pollCount on every response.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import core.debug.log.DebugLog;

import java.util.TimerTask;

class PollingTask extends TimerTask {

	int pollCount = 0;
	final FragmentTracking tracking;

	PollingTask(FragmentTracking fragment) {
		this.tracking = fragment;
	}

	@Override
	public void run() {
		DebugLog.debug("polling req #" + pollCount);
		tracking.switchTracking(tracking.getTrackingStatus(), new PollingCallback(this));
	}

}
