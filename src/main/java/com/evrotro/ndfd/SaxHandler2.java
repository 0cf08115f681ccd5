/*
 * Collects the text of a latLonList element during a SAX parse and splits it into coordinate
 * entries. characters appends text while the flag raised by startElement is up, and endElement
 * splits the text when the element closes. getParsedData returns null until then.
 */
package com.evrotro.ndfd;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler2 extends DefaultHandler {

  //===========================================================
  // Fields
  //===========================================================

  private boolean in_latlonlist = false;
  private String[] gridPoints;
  private String latlonlist = "";
  
  //===========================================================
  // Final Fields
  //===========================================================
  private final String TAG = SaxHandler.class.getSimpleName();
  
  //===========================================================
  // Constructors
  //===========================================================
  
  public SaxHandler2() {
  }

  public String[] getParsedData() {
    return gridPoints;
  }
  
  //===========================================================
  // Methods
  //===========================================================

  @Override
  public void startDocument() throws SAXException {
  	  	
  }

  @Override
  public void endDocument() throws SAXException {

  }
  
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		if (localName.equals("latLonList")) {
			in_latlonlist = true;
		}
	}

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {

    if (localName.equals("latLonList")) {
			in_latlonlist = false;
			// Splits on single spaces, so "38.5,-77.25 39.0,-77.0" gives two entries. Doubled
			// spaces give empty entries, and split drops trailing empty ones. latlonlist is never
			// cleared, so a second latLonList is joined onto the first.
			gridPoints = latlonlist.split(" ");
		}
  }
  
  @Override
  public void characters(char[] ch, int start, int length){
  	if (in_latlonlist) {
  		// Appended, because one element's text may arrive over several calls.
  		latlonlist += new String(ch, start, length);
  	}
  }
  
  public class EndOfProcessingException extends SAXException
  {
  }
 
}
