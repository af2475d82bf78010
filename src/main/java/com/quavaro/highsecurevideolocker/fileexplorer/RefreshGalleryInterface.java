/*
 * Single callback the chooser implements to restart itself on the listed folder.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

public interface RefreshGalleryInterface {
	public void refreshGallery();
}
