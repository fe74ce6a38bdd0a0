/*
 * Chains four filters in fixed order: unsharp (1, 1.2), contrast 1.2, a four-texture pass over
 * R.raw._____blue2 at scaling 4.0, then a monochrome pass with colour {0, 0, 0} at intensity 1.0.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class BlackPenFilter extends FilterGroup {

    private UnSharpFilter unsharpFilter;
    private ContrastFilter contrastFilter;
    private FourTextureFilter fourTexturesFilter;
    private MonochromeFilter monochromeFilter;

    public BlackPenFilter() {
        List<Filter> filters = new ArrayList<>();

        unsharpFilter = new UnSharpFilter(1, 1.2f);
        contrastFilter = new ContrastFilter(1.2f);
        fourTexturesFilter = new FourTextureFilter(R.raw._____blue2, 4.0f);
        // This colour array is the only setting that differs from BluePenFilter, which passes {0,
        // 0, 1}.
        monochromeFilter = new MonochromeFilter(new float[]{0.0f, 0.0f, 0.0f}, 1.0f);

        filters.add(unsharpFilter);
        filters.add(contrastFilter);
        filters.add(fourTexturesFilter);
        filters.add(monochromeFilter);

        super.addFilters(filters);
        filters.clear();
    }
}
