package com.fr.form.event;

/**
 * A part of a form or a report that form events can be bound to.
 */
public interface OB {
}
