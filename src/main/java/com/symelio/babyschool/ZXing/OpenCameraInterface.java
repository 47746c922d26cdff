package com.symelio.babyschool.ZXing;

import android.hardware.Camera;

/**
 * @see DefaultOpenCameraInterface
 */
public interface OpenCameraInterface {

  /** Open the device camera.
   * @return an opened Camera object
   */
  Camera open();
}
