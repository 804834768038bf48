/*
 * Maps a rotation string to an angle on a RotationLayout and returns a label for it. Matching
 * ignores case, and an unrecognised value falls back to the landscape label.
 */
package com.melrizo.player.util;

import com.melrizo.player.util.view.RotationLayout;
import com.melrizo.player.view.main.Rotation;

public abstract class StringBinder {

  public static String applyRotationLayout(RotationLayout rotationLayout, String rotation) {
    if (rotation.equalsIgnoreCase(Rotation.LANDSCAPE.value)) {
      rotationLayout.setAngle(0);
      return "Landscapse";
    } else if (rotation.equalsIgnoreCase(Rotation.ROTATION_90.value)) {
      rotationLayout.setAngle(-90);
      return "Rotate 90 degrees";
    } else if (rotation.equalsIgnoreCase(Rotation.ROTATION_180.value)) {
      rotationLayout.setAngle(-180);
      return "Rotate 180 degrees";
    } else if (rotation.equalsIgnoreCase(Rotation.ROTATION_270.value)) {
      rotationLayout.setAngle(-270);
      return "Rotate 270 degrees";
    }
    // For an unmatched rotation the angle is left unchanged, and only the label is returned. A
    // null rotation throws before any match.
    return "Landscapse";
  }
}
