/*
 * Turns a JSON object into a RentalItem or one of its subclasses. It reads the whole object as a
 * tree, maps that tree to a QueueBase for the shared catalog fields, then pulls the rental fields
 * one by one with defaults for absent keys. A non-null shippedDate makes the item shipped, and a
 * non-empty returnedDate or a lost or bought incident makes it received; any other input yields a
 * plain RentalItem.
 */
package com.netflix.portal.model.queue;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.portal.model.movie.FormatInfo.Format;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RentalItemDeserializer extends JsonDeserializer<RentalItem> {

	private static final long serialVersionUID = -5638628889332953890L;

	@Override
	public RentalItem deserialize(JsonParser parser, DeserializationContext context)
			throws IOException, JsonProcessingException {
		// The cast needs the parser's codec to be an ObjectMapper; any other codec makes it throw
		// ClassCastException.
		ObjectMapper mapper = (ObjectMapper) parser.getCodec();
		JsonNode rootNode = mapper.readTree(parser);
		if (rootNode == null) {
			return null;
		}
		// Re-parses the tree text as a QueueBase, which has no custom deserializer, so the shared
		// fields are read without re-entering this method.
		QueueBase derivedQueueBase = mapper.readValue(rootNode.toString(), QueueBase.class);
		
		Format format = Format.DD;
		// Absent keys default to 0 for id and queue_line_id, null for name and type, DD for
		// format, false for multiDiscTitle and fromProfile, and true for canReportProblem.
		int id = rootNode.get("id") != null ? rootNode.get("id").asInt(): 0;
		String name = rootNode.get("name") != null ? rootNode.get("name").asText(): null;
		if (rootNode.get("format") != null) {
			format = Format.valueOf(rootNode.get("format").asText());
		}
		String typename = rootNode.get("type") != null ? rootNode.get("type").asText(): null;
		long queueLineId = rootNode.get("queue_line_id") != null ? rootNode.get("queue_line_id").asLong(): 0;
		
		List<Incident> incidents = rootNode.get("incidents") != null ?
				Arrays.asList(mapper.convertValue(rootNode.get("incidents"), Incident[].class)) : null;
		
		// Each element goes back through this deserializer, so nested associated items can
		// themselves come out shipped or received.
		List<RentalItem> associatedItems = rootNode.get("associatedItems") != null ?
				Arrays.asList(mapper.convertValue(rootNode.get("associatedItems"), RentalItem[].class)): null;
		
		boolean isMultiDiscTitle = rootNode.get("multiDiscTitle") != null ? rootNode.get("multiDiscTitle").asBoolean(): false;
		boolean canReportProblem = rootNode.get("canReportProblem") != null ? rootNode.get("canReportProblem").asBoolean(): true;
		
		// Only a non-null shippedDate takes the item past the plain RentalItem case.
		if (rootNode.has("shippedDate") && !rootNode.get("shippedDate").isNull()) {
			String shippedDate = rootNode.get("shippedDate") != null ? rootNode.get("shippedDate").asText() : null;
			String estimatedArrivalDate = rootNode.get("estimatedArrivalDate") != null ? rootNode.get("estimatedArrivalDate").asText() : null;
			boolean fromProfile = rootNode.get("fromProfile") != null ? rootNode.get("fromProfile").asBoolean() : false;
			String returnedDate = rootNode.get("returnedDate") != null ? rootNode.get("returnedDate").asText() : null;
			// Example: returnedDate "" with no incidents fails this test, so the item becomes a
			// ShippedRentalItem that still carries the empty string.
			if (returnedDate != null && returnedDate.length() > 0) {
				return new ReceivedRentalItem(derivedQueueBase, id, name, format, typename, shippedDate, returnedDate, queueLineId, incidents, associatedItems,
						isMultiDiscTitle, canReportProblem, estimatedArrivalDate, fromProfile);
			} else if (hasLostBoughtIncident(incidents)) {
				return new ReceivedRentalItem(derivedQueueBase, id, name, format, typename, shippedDate, null, queueLineId, incidents, associatedItems,
						isMultiDiscTitle, canReportProblem, estimatedArrivalDate, fromProfile);
			} else {
				return new ShippedRentalItem(derivedQueueBase, id, name, format, typename, shippedDate, returnedDate, queueLineId, incidents, associatedItems, 
						isMultiDiscTitle, canReportProblem, estimatedArrivalDate, fromProfile);
			}
		} 
		return new RentalItem(derivedQueueBase, id, name, format, typename, queueLineId, incidents, associatedItems, isMultiDiscTitle, canReportProblem);
	}	

	/**
	 * Returns false for null or empty incidents, otherwise true at the first LOST_IN, LOST_OUT,
	 * LOST_UNKNOWN or BOUGHT entry.
	 */
	private boolean hasLostBoughtIncident(List<Incident> incidents) {
		if (incidents == null)
			return false;
		
		boolean hasLostIncident = false;
		for (Incident incident: incidents) {
			if (incident.getType() == Incident.Type.LOST_IN 
					|| incident.getType() == Incident.Type.LOST_OUT
					|| incident.getType() == Incident.Type.LOST_UNKNOWN
					|| incident.getType() == Incident.Type.BOUGHT) {
				hasLostIncident = true;
				break;
			}
		}
		return hasLostIncident;
	}
}
