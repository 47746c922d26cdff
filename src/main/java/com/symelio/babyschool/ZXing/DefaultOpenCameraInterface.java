/*
 * Opens a device camera through the no-argument Camera.open(), which picks the first back-facing
 * camera.
 */
package com.symelio.babyschool.ZXing;

import android.hardware.Camera;

/**
 * Uses {@link android.hardware.Camera#open()}.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {
  @Override
  public Camera open() {
    return Camera.open();
  }
}
