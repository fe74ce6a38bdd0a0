/*
 * Inherits all new-sticker behaviour unchanged and adds no members.
 */
package com.nordeno.android.sdk.ui.activities;

public class NewStickerLandscapeActivity extends NewStickerActivity {

}
