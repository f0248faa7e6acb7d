/*
 * Reads a range update response with SAX into a shared UpdatesEvolutions. Each range element
 * builds a RangeModel from its id and type attributes, and the text of its child elements fills
 * that model's fields. At the range's end tag the model is added under its update type, and each
 * category element inside the range adds a relation to the range id. endDocument adds the
 * announced total to the evolutions' counters.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TagParser;
import com.welvibex.eTool.webservices.update.UpdatesEvolutions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateRangeParser extends DefaultHandler
{
	private final String LOG_TAG = this.getClass().getSimpleName();
	private final static String mockContent = "Bienvenue \u00c0 Galaswinda Darli Da Da Da";
	private boolean needMockContent = false;

	private RangeModel currentRange;
	
	private int nbRangeWillBeUpdated;

	private UpdatesEvolutions rangesEvolutions;
	private String currentValue = "";
	private String currentUpdateType;
	/**
	 * Only children of a range element fill fields; tags with the same names outside a range are
	 * ignored.
	 */
	private boolean isInRange = false;
	private String rangeId;

	public UpdateRangeParser(UpdatesEvolutions rangesEvolutions)
	{
		this.rangesEvolutions = rangesEvolutions;
	}

	@Override
	public void startElement(String namespaceURI,  String localName, String qName, Attributes atts) throws SAXException
	{
		if(localName.equals(TagParser.RETURN_TAG))
		{
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts ; i++)
			{
				if(TagParser.NRTOTALRESULT_TAG.equals(atts.getQName(i)))
				{				
					nbRangeWillBeUpdated = Integer.parseInt(atts.getValue(i));
				}
			}
		}
		else if(localName.equals(TagParser.RANGE_TAG))
		{
			isInRange = true;
			rangeId = "";
			// Resetting both values stops a range that lacks either attribute from taking the
			// previous range's values.
			currentUpdateType = "";
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts ; i++)
			{
				String currentAtt = atts.getQName(i);
				if(TagParser.RANGE_ID_ATTR.equals(currentAtt))
				{				
					rangeId = atts.getValue(i);
				}
				else if(TagParser.TYPE_ATTR.equals(currentAtt))
				{				
					currentUpdateType = atts.getValue(i);
				}
			}
			currentRange = new RangeModel(rangeId);
		}
		else
		{
			// The buffer is reset only for elements other than return and range, so each field
			// element starts with empty text.
			currentValue = "";
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if(localName.equals(TagParser.RANGE_TAG))
		{
			rangesEvolutions.add(currentUpdateType, currentRange);
			isInRange = false;
		}
		else
		{
			if(isInRange)
			{
				if(localName.equals(TagParser.RANGENAME_TAG))
				{
					currentRange.setName(currentValue);
				}
				else if(localName.equals(TagParser.PICTUREID_TAG))
				{
					currentRange.setPictureId(currentValue);
				}
				else if(localName.equals(TagParser.SHORTDESCRIPTION_TAG))
				{
					currentRange.setDescription(currentValue);
				}
				else if (localName.equals(TagParser.PRESENTATION1_TAG))
				{
					currentRange.setPresentation(currentValue);
				}
				else if(localName.equals(TagParser.PRODUCTSELECTORURL_TAG))
				{
					currentRange.setProductsURL(currentValue);
				}
				else if(localName.equals(TagParser.CATEGORIES_ID_TAG))
				{
					// Each category element adds its own relation, so a range in three categories
					// gives three calls.
					rangesEvolutions.putRelation(currentUpdateType, currentValue, rangeId);
				}
			}
		}
	}


	@Override
	public void endDocument() throws SAXException
	{
		Logger.i(LOG_TAG ,"endDocument nbRange "+rangesEvolutions.size());
		// The counters belong to the shared evolutions object, so totals from several parses add
		// up there.
		rangesEvolutions.currentNbUpdate += nbRangeWillBeUpdated;
		
		if(nbRangeWillBeUpdated == 0)
			rangesEvolutions.noUpdateThisTime = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may deliver one element's text in several chunks; they are joined from the element's
		// start.
		currentValue = currentValue.concat(needMockContent ? mockContent : new String(ch, start, length));
	}
}
