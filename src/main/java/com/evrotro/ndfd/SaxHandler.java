/*
 * Parses a forecast XML stream through SAX callbacks into one DataSet_ndfd.Grid_Point that holds a
 * point's coordinates, its time layouts and its hazards. startElement reads attributes and raises
 * an in_ flag. characters appends text to the working object that the first raised flag selects.
 * endElement moves a finished working object into the grid point and replaces it with a fresh one.
 * Call getParsedData once parsing has ended.
 */
package com.evrotro.ndfd;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

  //===========================================================
  // Fields
  //===========================================================

  private boolean in_timelayout = false;
  private boolean in_layoutkey = false;
  private boolean in_startvalidtime = false;
  private boolean in_endvalidtime = false;
  private boolean in_hazards = false;
  private boolean in_hazard_conditions = false;
  private boolean in_hazard = false;
  private boolean in_hazardtexturl = false;
  private boolean in_hazardconditions = false;
  private boolean in_parameters = false;
  private boolean in_point = false;
  
  /**
   * Outer instance for Grid_Point, Time_Layout and Hazard, which are inner classes because they
   * are created with ndfd.new.
   */
  private DataSet_ndfd ndfd;
  
  private DataSet_ndfd.Grid_Point gridPoint;
  private DataSet_ndfd.Time_Layout timelayout;
  private DataSet_ndfd.Hazard hazard;
  /**
   * One valid time may arrive over several characters calls, so its text is appended here and only
   * handed to the layout when the element closes.
   */
  private String startvalidtime;
	private String endvalidtime;

  
  
  //===========================================================
  // Final Fields
  //===========================================================
  private final String TAG = SaxHandler.class.getSimpleName();
  
  //===========================================================
  // Constructors
  //===========================================================
  
  public SaxHandler() {
  	ndfd = new DataSet_ndfd();
  	gridPoint = ndfd.new Grid_Point();
  	timelayout = ndfd.new Time_Layout();
  	hazard = ndfd.new Hazard(null);
  	
  	startvalidtime = "";
		endvalidtime = "";
  }

  /**
   * startDocument replaces the grid point, so a reference taken before parsing won't see the
   * parsed data.
   */
  public DataSet_ndfd.Grid_Point getParsedData() {
    return gridPoint;
  }
  
  //===========================================================
  // Methods
  //===========================================================

  @Override
  public void startDocument() throws SAXException {
  	// A fresh grid point per document keeps an earlier parse on the same handler out of this one.
  	// The working time layout and hazard are not reset here.
  	gridPoint = ndfd.new Grid_Point();  	
  }

  @Override
  public void endDocument() throws SAXException {

  }
  
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		if (localName.equals("time-layout")) {
			String timecoordinate = atts.getValue("time-coordinate");
			String summarization = atts.getValue("summarization");
			timelayout.timecoordinate = timecoordinate;
			timelayout.summarization = summarization;
			in_timelayout = true;
		} else if (localName.equals("layout-key")) {
			// Cleared so that the key text, which characters appends, starts empty for this
			// layout.
			timelayout.key = "";
			in_layoutkey = true;
		} else if (localName.equals("start-valid-time")) {
			in_startvalidtime = true;
		} else if (localName.equals("end-valid-time")) {
			in_endvalidtime = true;
		} else if (localName.equals("hazards")) {
			// Kept on the working hazard and passed to every Hazard created afterwards, until
			// another hazards element replaces it.
			String harzardtimelayout = atts.getValue("time-layout");
			hazard.time_layout = harzardtimelayout;
			in_hazards = true;
		} else if (localName.equals("hazard-conditions")) {
			// Adds an empty entry that the closing hazard element later fills, so this start must
			// come before its hazard children.
			gridPoint.AddHazard(ndfd.new Hazard(hazard.time_layout));
			in_hazard_conditions = true;
		} else if (localName.equals("hazard")) {
			String hazardCode = atts.getValue("hazardCode");
			String phenomena = atts.getValue("phenomena");
			String significance = atts.getValue("significance");
			String hazardType = atts.getValue("hazardType");
			hazard.code = hazardCode;
			hazard.phenomena = phenomena;
			hazard.significance = significance;
			hazard.type = hazardType;
			in_hazard = true;
		} else if (localName.equals("hazardTextURL")) {
			in_hazardtexturl = true;
		} else if (localName.equals("hazard-conditions")) {
			in_hazardconditions = true;
		} else if (localName.equals("parameters")) {
			in_parameters = true;			
		} else if (localName.equals("point")) {
			String latitude = atts.getValue("latitude");
			String longitude = atts.getValue("longitude");
			// Stored as integer millionths of a degree, truncated toward zero: latitude 38.5 gives
			// 38500000 and longitude -77.25 gives -77250000. A missing attribute or non-numeric
			// text makes parseDouble throw.
			gridPoint.lat6 = (int)(Double.parseDouble(latitude) * 1e6);
			gridPoint.lon6 = (int)(Double.parseDouble(longitude) * 1e6);			
			in_point = true;
		}
		
	}

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {

    if (localName.equals("time-layout")) {
    	// The layout is stored and a new one is started, so later valid times can't be added to a
    	// layout that is already stored.
    	gridPoint.AddTimeLayout(timelayout);
    	timelayout = ndfd.new Time_Layout();
      in_timelayout = false;
    } else if (localName.equals("layout-key")) {
      in_layoutkey = false;
    } else if (localName.equals("start-valid-time")) {      
      in_startvalidtime = false;
      timelayout.AddStartValidTime(startvalidtime);
      startvalidtime = "";
    } else if (localName.equals("end-valid-time")) {
      in_endvalidtime = false;
      timelayout.AddEndValidTime(endvalidtime);
      endvalidtime = "";
    } else if (localName.equals("hazards")) {
      in_hazards = false;
    } else if (localName.equals("hazard-conditions")) {
      in_hazard_conditions = false;
    } else if (localName.equals("hazard")) {
      in_hazard = false;
      // Passes the working hazard and the index of the newest hazard-conditions entry to
      // CopyHazard. If no entry has been added yet, the index is -1.
      gridPoint.CopyHazard(gridPoint.SizeHazard()-1, hazard);     
      // The new working hazard keeps the layout from hazards, so the next hazard in the same block
      // gets the same one.
      hazard = ndfd.new Hazard(hazard.time_layout);
    } else if (localName.equals("hazardTextURL")) {
      in_hazardtexturl = false;
    } else if (localName.equals("hazard-conditions")) {
      in_hazardconditions = false;
      Log.d(TAG,"closing hazard-conditions");
    } else if (localName.equals("parameters")) {
      in_parameters = false;
    } else if (localName.equals("point")) {
      in_point = false;
    }
  }
  
  @Override
  public void characters(char[] ch, int start, int length){
  	// Only the first raised flag in this order receives the text, and text outside these elements
  	// is dropped.
  	if (in_layoutkey) {
  		timelayout.key += new String(ch, start, length);
  	} else if (in_startvalidtime) {
  		startvalidtime += new String(ch, start, length);
  	} else if (in_endvalidtime) {
  		endvalidtime += new String(ch, start, length);
  	} else if (in_hazardtexturl) {
  		String texturl = new String(ch, start, length);
  		hazard.url += texturl;
  	}
  }
  
  public class EndOfProcessingException extends SAXException
  {
  }
 
}
