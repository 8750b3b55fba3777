package com.oblatia.rp1.view.wizard;

import java.io.Serializable;

/**
 * Stored with putSerializable under "type" in both intents and saved state.
 */
public enum WizardType implements Serializable
{
        FirstProfile,
        EditProfile,
        AddProfile
}
