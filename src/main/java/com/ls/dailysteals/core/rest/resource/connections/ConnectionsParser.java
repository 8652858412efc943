/*
 * Reads XML responses about social connections using a pull parser that all these methods share.
 * readDisconnectAction consumes an "action" element and hands its "connections" child to
 * readConnections, which calls readConnection for each "connection" child. Each method expects the
 * parser on its element's start tag and leaves it on the matching end tag, so the calling loop can
 * carry on from there. Text events are passed over, and unknown child elements are skipped whole
 * with the inherited skip helper.
 */
package com.ls.dailysteals.core.rest.resource.connections;

import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.element.Success;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectionsParser extends ResourceParser {

	public ConnectionsParser(XmlPullParser parser) {
		super(parser);
	}

	public DisconnectAction readDisconnectAction() throws IOException, XmlPullParserException {
		DisconnectAction action = new DisconnectAction();
		parser.require(START_TAG, ns, "action");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;
			String name = parser.getName();

			if (name.equals("success")) {
				Success success = readSuccess();
				// Only the boolean value of the parsed Success element is kept on the action.
				action.setSuccess(success.value());
			} else if (name.equals("message")) {
				action.setMessage(readTextValue("message"));
			} else if (name.equals("connections")) {
				// An empty "connections" element gives a Connections over an empty list, not null.
				action.setConnections(readConnections());
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "action");
		return action;
	}

	public Connections readConnections() throws IOException, XmlPullParserException {
		List<Connection> connections = new ArrayList<Connection>();

		parser.require(START_TAG, ns, "connections");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();

			if (name.equals("connection")) {
				connections.add(readConnection());
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "connections");

		return new Connections(connections);
	}

	/**
	 * Only "provider" children are read; any other child is skipped whole, so extra server fields
	 * do not break parsing.
	 */
	private Connection readConnection() throws IOException, XmlPullParserException {
		Connection connection = new Connection();

		parser.require(START_TAG, ns, "connection");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;
			String name = parser.getName();

			if (name.equals("provider")) {
				// Pull parser attributes can only be read while the parser sits on the start tag,
				// so the id is taken before the element text is read.
				connection.setProviderId(parser.getAttributeValue(null, "id"));
				
				String providerName = readText();
				connection.setProviderName(providerName);
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "connection");

		return connection;
	}
}
