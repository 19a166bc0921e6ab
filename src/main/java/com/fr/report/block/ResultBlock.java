package com.fr.report.block;

import com.fr.stable.unit.UNIT;

/**
 * A calculated block; its effective size is that of its content.
 */
public interface ResultBlock extends Block {

    /**
     * Measured from the content rather than taken from getBounds().
     */
    UNIT getEffectiveWidth();

    UNIT getEffectiveHeight();
}
