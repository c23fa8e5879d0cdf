/*
 * Kinds of disc problem a report can name; Unknown is Jackson's fallback for unrecognised values.
 */
package com.netflix.portal.model.help;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum DiscProblemType
{
	Damaged,
	Wrong,
	WrongNoReplace,
	EmptyMailer,
	NotRecievedByNetflix,
	MyDisc,
	NotRecievedByCustomer,
	NoReturnMailer,
	LostAtHome,
	Incompatible,
	@JsonEnumDefaultValue Unknown

}
