/*
 * Whether a reported disc can be replaced; Unknown is Jackson's fallback for unrecognised values.
 */
package com.netflix.portal.model.help;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum DiscReplacementStatus
{
	Replaceable,
	NotReplaceable,
	OutOfStock,
	MultiDiscNonPrimaryCallCS,
	@JsonEnumDefaultValue Unknown

}
