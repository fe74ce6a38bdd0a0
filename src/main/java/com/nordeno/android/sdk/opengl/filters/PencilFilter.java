/*
 * Chains three stages in the order added: a line-intensity pass, an unsharp pass with blur size 1
 * and intensity 2, and a four-texture pass over a raw texture resource.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PencilFilter extends FilterGroup {

    public PencilFilter() {
        LineIntensityFilter intensityFilter = new LineIntensityFilter();
        UnSharpFilter pointFilter = new UnSharpFilter(1, 2);
        FourTextureFilter textureFilter = new FourTextureFilter(R.raw._____sketch2, 5);
        List<Filter> filters = new ArrayList<>();
        filters.add(intensityFilter);
        filters.add(pointFilter);
        filters.add(textureFilter);
        super.addFilters(filters);
        filters.clear();
    }

}
