package com.eltator.gamesdk.activity;

/** Web page opened from announcements and the red packet ("url", "action"); same screen as TwCommonWebActivity. */
public class TwDialogWebActivity extends TwCommonWebActivity {
}
