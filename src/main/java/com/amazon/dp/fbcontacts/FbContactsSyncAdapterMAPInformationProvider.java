package com.amazon.dp.fbcontacts;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

/**
 * Component-specific subclass of {@link MAPInformationProvider} that relies entirely on
 * the default behavior of its parent.
 */
public class FbContactsSyncAdapterMAPInformationProvider extends MAPInformationProvider {
}
