package com.nordanix.android;

import com.openfeint.api.OpenFeintDelegate;

/**
 * Extends OpenFeintDelegate without overriding anything, so the base behaviour applies.
 */
final class GluOpenFeint$1 extends OpenFeintDelegate
{
}
