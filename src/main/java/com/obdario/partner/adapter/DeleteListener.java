package com.obdario.partner.adapter;

/**
 * Told by NewRelationShipAdapter which contact's delete was tapped.
 */
public interface DeleteListener {
	void onDelete(String id);
}
