package com.obdario.product;

/**
 * Chooses a YouKu video for the work being edited. No YouKu search service is at hand, so the
 * video is chosen by the address of its YouKu page, as on VideoParseByUrlActivity.
 */
public class VideoChooseYouKuActivity extends VideoParseByUrlActivity {
}
