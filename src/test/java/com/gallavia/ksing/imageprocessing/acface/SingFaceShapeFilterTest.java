/*
 * Checks how ACFaceShapeFilter turns slider positions and preset levels into float shader
 * uniforms, read back by name through getFloatUniforms.
 */
package com.gallavia.ksing.imageprocessing.acface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingFaceShapeFilterTest {

    private static float uniform(ACFaceShapeFilter filter, String name) {
        // Unboxes the map value, so a missing uniform name fails with a NullPointerException.
        return filter.getFloatUniforms().get(name);
    }

    @Test
    public void sliderValuesMapLinearlyToCheekAndJaw() {
        ACFaceShapeFilter filter = new ACFaceShapeFilter();
        filter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, 50);
        filter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, 50);
        // Slider value 50 gives 0.92 in f0 for the cheek and 1.095 in f2 for the jaw, within 1e-4.
        assertEquals(0.92f, uniform(filter, "f0"), 1e-4f);
        assertEquals(1.095f, uniform(filter, "f2"), 1e-4f);
    }

    @Test
    public void chinLevelSetsCheekAndJawAndEyeLevelKeepsThem() {
        ACFaceShapeFilter filter = new ACFaceShapeFilter();
        filter.applyFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, 3);
        // CHIN at level 3 sets f0 and f2 and leaves f4 at 0.
        assertEquals(0.95f, uniform(filter, "f0"), 1e-6f);
        assertEquals(1.10f, uniform(filter, "f2"), 1e-6f);
        assertEquals(0f, uniform(filter, "f4"), 1e-6f);

        // A later EYES level sets f4 and f1 but keeps the cheek and jaw values that CHIN set.
        filter.applyFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, 2);
        assertEquals(0.95f, uniform(filter, "f0"), 1e-6f);
        assertEquals(1.10f, uniform(filter, "f2"), 1e-6f);
        assertEquals(0.06f, uniform(filter, "f4"), 1e-6f);
        assertEquals(0.99f, uniform(filter, "f1"), 1e-6f);
    }
}
