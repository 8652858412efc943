/*
 * Builds deal objects from server XML using one pull parser that all the read methods share, with
 * one read method per element. The read methods expect the parser on their element's start tag and
 * leave it on the matching end tag, so each calling loop can continue from there. readDeals and
 * readDealsForView walk a "deals" list; if one deal fails, they log the error and drop only that
 * deal. readDealDetails reads one deal and lets any error propagate. Plain and view deals fill
 * only the shared Deal fields, while the detailed path builds a DealDetailsV1 and also fills its
 * detail-only fields.
 */
package com.ls.dailysteals.core.rest.resource.deal;

import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.element.Category;
import com.ls.dailysteals.core.rest.resource.element.Discount;
import com.ls.dailysteals.core.rest.resource.element.Feature;
import com.ls.dailysteals.core.rest.resource.element.Included;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.core.rest.resource.element.TimerElement;
import com.ls.dailysteals.core.rest.resource.element.WhatYouGet;
import com.ls.dailysteals.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DealParser extends ResourceParser {
	private static final String TAG = DealParser.class.getName();

	public DealParser(XmlPullParser parser) {
		super(parser);
	}

	public DealDetailsV1 readDealDetails() throws XmlPullParserException, IOException {
		// The cast holds because readDeal(true) always builds a DealDetailsV1.
		return (DealDetailsV1) readDeal(true);
	}

	/*
	 * view deals carry a reduced set of fields
	 */
	public DealCollection readDealsForView() throws XmlPullParserException, IOException {
		ArrayList<Deal> entries = new ArrayList<Deal>();

		parser.require(START_TAG, ns, "deals");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();
			if (name.equals("deal")) {
				// Any exception is caught here, including a NumberFormatException from a bad
				// attribute, so one malformed deal does not lose the rest of the list.
				try {
					entries.add(readDealForView());
				} catch (Exception e) {
					skip("deal");
					Logger.warn(TAG, "Failed to parse deal for view: " + e.getMessage());
				}
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "deals");

		// If every deal fails or the list is empty, the result is a collection with no entries
		// rather than null.
		return new DealCollection(entries);
	}

	public DealCollection readDeals() throws XmlPullParserException, IOException {
		ArrayList<Deal> entries = new ArrayList<Deal>();

		parser.require(START_TAG, ns, "deals");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();
			if (name.equals("deal")) {
				// As in readDealsForView, a deal that fails to parse is skipped to its end tag.
				try {
					entries.add(readDeal(false));
				} catch (Exception e) {
					skip("deal");
					Logger.warn(TAG, "Failed to parse deal: " + e.getMessage());
				}
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "deals");

		return new DealCollection(entries);
	}

	private Deal readDealForView() throws IOException, XmlPullParserException {
		parser.require(START_TAG, ns, "deal");

		Deal deal = new Deal();

		// View deals take only the id attribute; unlike readDeal, the uri attribute is not read,
		// and description is skipped as an unknown child.
		String id = parser.getAttributeValue(null, "id");
		deal.setId(id);

		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();
			if (name.equals("title"))
				deal.setTitle(readTitle());
			else if (name.equals("category"))
				deal.setCategory(readCategory());
			else if (name.equals("price"))
				deal.setPrice(readPrice());
			else if (name.equals("retailPrice"))
				deal.setRetailPrice(readRetailPrice());
			else if (name.equals("discount"))
				deal.setDiscount(readDiscount());
			else if (name.equals("soldout")) {
				deal.setSoldout(readSoldout());
			} else if (name.equals("timer")) {
				deal.setTimer(readTimer());
			} else if (name.equals("images"))
				deal.setImages(readImages());
			else
				skip(parser);
		}

		parser.require(END_TAG, ns, "deal");

		return deal;
	}

	/**
	 * With detailed false a plain Deal is built, and detail-only children such as "features" are
	 * skipped.
	 */
	private Deal readDeal(boolean detailed) throws IOException, XmlPullParserException {
		parser.require(START_TAG, ns, "deal");

		Deal deal = new Deal();
		// When detailed is true, a DealDetailsV1 replaces the plain Deal, so the casts below only
		// ever run on that subtype.
		if (detailed)
			deal = new DealDetailsV1();

		String id = parser.getAttributeValue(null, "id");
		deal.setId(id);

		String uri = parser.getAttributeValue(null, "uri");
		deal.setUri(uri);

		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();
			if (name.equals("title"))
				deal.setTitle(readTitle());
			else if (name.equals("category"))
				deal.setCategory(readCategory());
			else if (name.equals("price"))
				deal.setPrice(readPrice());
			else if (name.equals("description"))
				deal.setDescription(readTextValue("description"));
			else if (name.equals("retailPrice"))
				deal.setRetailPrice(readRetailPrice());
			else if (name.equals("discount"))
				deal.setDiscount(readDiscount());
			else if (name.equals("soldout")) {
				deal.setSoldout(readSoldout());
			} else if (name.equals("timer")) {
				deal.setTimer(readTimer());
			} else if (name.equals("images"))
				deal.setImages(readImages());
			else if (!detailed)
				skip(parser);
			else if (name.equals("features"))
				((DealDetailsV1) deal).setFeatures(readFeatures());
			else if (name.equals("condition"))
				((DealDetailsV1) deal).setCondition(readTextValue("condition"));
			else if (name.equals("packaging"))
				((DealDetailsV1) deal).setPackaging(readTextValue("packaging"));
			else if (name.equals("warranty"))
				((DealDetailsV1) deal).setWarranty(readTextValue("warranty"));
			else if (name.equals("brand"))
				((DealDetailsV1) deal).setBrand(readTextValue("brand"));
			else if (name.equals("model"))
				((DealDetailsV1) deal).setModel(readTextValue("model"));
			else if (name.equals("whatyouget"))
				((DealDetailsV1) deal).setWhatYouGet(readWhatYouGet());
			else if (name.equals("active"))
				((DealDetailsV1) deal).setActive(readBooleanTextValue("active"));
			else if (name.equals("options"))
				((DealDetailsV1) deal).setOptions(readOptions());
			else if (name.equals("max_quantity"))
				((DealDetailsV1) deal).setMaxQuantity(readIntValue("max_quantity"));

			else
				skip(parser);
		}

		parser.require(END_TAG, ns, "deal");

		return deal;
	}

	private Category readCategory() throws IOException, XmlPullParserException {
		Category category = new Category();
		parser.require(START_TAG, ns, "category");

		// Integer.valueOf throws NumberFormatException if the id attribute is missing (null) or
		// not a whole number. In a list read, that drops the whole deal.
		Integer id = Integer.valueOf(parser.getAttributeValue(null, "id"));
		category.setId(id);

		String text = readText();
		category.setText(text);

		// readText must leave the parser on the closing "category" tag, or this check throws.
		parser.require(END_TAG, ns, "category");
		return category;
	}

	private float readPrice() throws IOException, XmlPullParserException {
		parser.require(START_TAG, ns, "price");
		// The element text is read as a float, for example <price>19.99</price> gives 19.99f.
		float price = readFloat();
		parser.require(END_TAG, ns, "price");

		return price;
	}

	private float readRetailPrice() throws IOException, XmlPullParserException {
		parser.require(START_TAG, ns, "retailPrice");
		float price = readFloat();
		parser.require(END_TAG, ns, "retailPrice");

		return price;
	}

	private Discount readDiscount() throws IOException, XmlPullParserException {
		Discount discount = new Discount();

		parser.require(START_TAG, ns, "discount");

		String percentage = parser.getAttributeValue(null, "percentage");
		// The percentage comes from the attribute and the amount from the element text. For
		// example, <discount percentage="30">15.00</discount> gives a percentage of 30 and a value
		// of 15.0. A missing percentage throws as the category id does.
		discount.setPercentage(Integer.valueOf(percentage));

		float value = readFloat();
		discount.setValue(value);

		parser.require(END_TAG, ns, "discount");
		return discount;
	}

	private boolean readSoldout() throws IOException, XmlPullParserException {
		parser.require(START_TAG, ns, "soldout");
		// Soldout is the element text as interpreted by readBoolean.
		boolean soldout = readBoolean(readText());
		parser.require(END_TAG, ns, "soldout");

		return soldout;
	}

	protected TimerElement readTimer() throws IOException, XmlPullParserException {
		TimerElement timer = new TimerElement();
		parser.require(START_TAG, ns, "timer");

		// All four countdown attributes are required; Long.valueOf throws NumberFormatException if
		// any one is missing or is not an integer.
		String daysLeft = parser.getAttributeValue(null, "daysLeft");
		timer.setDaysLeft(Long.valueOf(daysLeft));

		String hoursLeft = parser.getAttributeValue(null, "hoursLeft");
		timer.setHoursLeft(Long.valueOf(hoursLeft));

		String minutesLeft = parser.getAttributeValue(null, "minutesLeft");
		timer.setMinutesLeft(Long.valueOf(minutesLeft));

		String secondsLeft = parser.getAttributeValue(null, "secondsLeft");
		timer.setSecondsLeft(Long.valueOf(secondsLeft));

		// nextTag skips whitespace-only text and throws on any other content, so the timer must
		// contain exactly a "start" child, then an "end" child, and nothing after them.
		parser.nextTag();
		parser.require(START_TAG, ns, "start");
		// Both timer bounds go through readDate on the element text.
		timer.setStart(readDate(readText()));
		parser.require(END_TAG, ns, "start");

		parser.nextTag();
		parser.require(START_TAG, ns, "end");
		timer.setEnd(readDate(readText()));
		parser.require(END_TAG, ns, "end");

		parser.nextTag();
		// The final nextTag has to land on the timer's own end tag, so any extra child inside
		// "timer" makes this check fail.
		parser.require(END_TAG, ns, "timer");

		return timer;
	}

	private WhatYouGet readWhatYouGet() throws IOException, XmlPullParserException {
		WhatYouGet whatYouGet = new WhatYouGet();

		parser.require(START_TAG, ns, "whatyouget");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("included"))
				whatYouGet.addIncluded(readIncluded());
			else
				skip(parser);

		}
		parser.require(END_TAG, ns, "whatyouget");
		return whatYouGet;
	}

	private Included readIncluded() throws IOException, XmlPullParserException {
		Included included = new Included();
		String text = readTextValue("included");
		included.setText(text);
		return included;
	}

	private ArrayList<Option> readOptions() throws IOException, XmlPullParserException {
		// Options keep document order, and an empty "options" element gives an empty list, not
		// null.
		ArrayList<Option> entries = new ArrayList<Option>();

		parser.require(START_TAG, ns, "options");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();
			if (name.equals("option")) {
				entries.add(readOption());
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "options");

		return entries;
	}

	private Option readOption() throws IOException, XmlPullParserException {
		Option option = new Option();
		parser.require(START_TAG, ns, "option");

		// The option id stays a string and is not parsed, so a missing id gives null instead of an
		// exception.
		String id = parser.getAttributeValue(null, "id");
		option.setId(id);

		String text = readText();
		option.setText(text);

		parser.require(END_TAG, ns, "option");
		return option;

	}

	private ArrayList<Feature> readFeatures() throws IOException, XmlPullParserException {
		ArrayList<Feature> entries = new ArrayList<Feature>();

		parser.require(START_TAG, ns, "features");
		while (parser.next() != END_TAG) {
			if (parser.getEventType() != START_TAG)
				continue;

			String name = parser.getName();
			if (name.equals("feature")) {
				// Only "feature" children become entries; any other child is skipped.
				entries.add(readFeature());
			} else
				skip(parser);
		}
		parser.require(END_TAG, ns, "features");

		return entries;
	}

	private Feature readFeature() throws IOException, XmlPullParserException {
		Feature feature = new Feature();
		parser.require(START_TAG, ns, "feature");

		String text = readText();
		feature.setText(text);

		parser.require(END_TAG, ns, "feature");
		return feature;

	}
}
