/*
 * Composite filter that feeds exactly two child filters into the colour blend fragment shader;
 * subclasses only choose the pair.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ColorBlendFilter extends CompositeFilter {

    public ColorBlendFilter(Filter filter1, Filter filter2) {
        super(R.raw.color_blend_fragment_shader);
        List<Filter> filters = new ArrayList<>();

        // Children are added in argument order, so swapping filter1 and filter2 changes which slot
        // each one fills.
        filters.add(filter1);
        filters.add(filter2);

        super.addFilters(filters);
        filters.clear();
    }

}
