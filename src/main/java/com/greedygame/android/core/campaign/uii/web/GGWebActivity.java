package com.greedygame.android.core.campaign.uii.web;

import android.app.Activity;

// Skeleton: filled in by its own issue.
public class GGWebActivity extends Activity {
}
