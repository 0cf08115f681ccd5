/*
 * Builds one weather record for a single grid point from a SAX parse of a forecast XML document,
 * which getParsedData returns once the parse ends. startElement reads attributes and raises an
 * in_* flag for the open element. characters appends text into the buffer or object that the
 * raised flags select. endElement hands each finished object to gridPoint and puts a fresh empty
 * one in its place. Nested objects such as icon links, weather items and valid times go into their
 * parent before the parent's own closing tag passes the parent on.
 */
package com.evrotro.ndfd;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler4 extends DefaultHandler {
	
	/* Private Variables */
	
	private final String TAG = "SaxHandler";
	
	/**
	 * One flag per element kind, set on its opening tag and cleared on its closing one. characters
	 * and endElement read them to decide where text and finished objects go, so nesting is told
	 * apart only through these flags.
	 */
	private boolean in_moreweatherinformation = false;
	private boolean in_point = false;
	private boolean in_timelayout=false;
	private boolean in_layoutkey=false;
	private boolean in_startvalidtime=false;
	private boolean in_endvalidtime=false;
	private boolean in_name=false;
	private boolean in_temperature=false;
	private boolean in_value=false;
	private boolean in_value_weatherconditions=false;
	private boolean in_probprecipitation=false;
	private boolean in_weather=false;
	private boolean in_weatherconditions=false;
	private boolean in_conditionsicon=false;
	private boolean in_iconlink=false;
	private boolean in_hazards=false;
	private boolean in_hazardconditions=false;
	private boolean in_hazard=false;
	private boolean in_hazardtexturl=false;
	private boolean in_conditionsicons=false;
	
	/**
	 * Owner of the inner classes: every object below is created as ndfd.new ..., so all of them
	 * belong to this one DataSet_ndfd. The fields after it hold the object currently being filled
	 * for each element kind.
	 */
	private DataSet_ndfd ndfd;
	private DataSet_ndfd.Grid_Point_Weather gridPoint ;
	private DataSet_ndfd.Time_Layout timelayout ;
	private DataSet_ndfd.Hazard hazard;
	private DataSet_ndfd.Temperature temperature;
	private DataSet_ndfd.ConditionsIcons conditionsicons;
	private DataSet_ndfd.ProbPrecipitation probprecipitation;
	private DataSet_ndfd.WeatherConditions weatherconditions;
	private DataSet_ndfd.WeatherItem weatheritem;
	private String weathertimelayout;
	private String moreweatherinformation;
	private String startvalidtime;
	private String endvalidtime;
	/**
	 * Text of the open value and icon-link elements, built up across characters calls and emptied
	 * once it has been used.
	 */
	private String valuetext = "";
	private String iconlink = "";


	
	
	/* Methods */
	public SaxHandler4() {
		// Each field starts with an empty object or string, so characters and endElement always
		// have something to append to or hand over, even before any opening tag has set up a real
		// one.
		ndfd = new DataSet_ndfd();
		gridPoint = ndfd.new Grid_Point_Weather();
		timelayout = ndfd.new Time_Layout();
		hazard = ndfd.new Hazard(null);
		temperature = ndfd.new Temperature("","","");
		conditionsicons = ndfd.new ConditionsIcons("", "");
		probprecipitation = ndfd.new ProbPrecipitation("", "", "");
		weatherconditions = ndfd.new WeatherConditions("");
		weatheritem = ndfd.new WeatherItem();
		weathertimelayout = "";
		moreweatherinformation="";
		startvalidtime="";
		endvalidtime="";
	}

	
	/**
	 * The result is only complete after endDocument. Before that it is the partly filled object
	 * the handler is still writing into.
	 */
	public DataSet_ndfd.Grid_Point_Weather getParsedData() {
		return this.gridPoint;
	}

	
	@Override
	public void startDocument() throws SAXException {
		// Only gridPoint is replaced here. The flags, buffers and objects under construction keep
		// whatever a previous parse left in them.
		this.gridPoint = ndfd.new Grid_Point_Weather();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	
	public class EndOfProcessingException extends SAXException {}


	/** 
	 * Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Attributes are written onto the layout created after the last closing time-layout, or by
		// the constructor for the first one.
		if (localName.equals("time-layout")) {
			String timecoordinate=atts.getValue("time-coordinate");
			String summarization=atts.getValue("summarization");
			this.timelayout.timecoordinate = timecoordinate;
			this.timelayout.summarization = summarization;

			this.in_timelayout=true;
		} else if (localName.equals("layout-key")) {
			// Cleared before characters appends to it, because the key text may arrive in several
			// chunks.
			this.timelayout.key = "";
			this.in_layoutkey=true;
		} else if (localName.equals("start-valid-time")) {
			this.in_startvalidtime=true;
		} else if (localName.equals("end-valid-time")) {
			this.in_endvalidtime=true;
		} else if (localName.equals("hazards")) {
			// Each hazard child below writes its attributes onto this object before it is added,
			// and its closing tag starts a new one with the same time layout.
			this.hazard = ndfd.new Hazard(null);
			String harzardtimelayout = atts.getValue("time-layout");
			this.hazard.time_layout=harzardtimelayout;
			in_hazards=true;
		} else if (localName.equals("hazard-conditions")) {
			in_hazardconditions=true;
		} else if (localName.equals("hazard")) {
			// An attribute that is absent comes back as null. insertHazard in dbHelper skips every
			// hazard whose code is null.
			String hazardCode=atts.getValue("hazardCode");
			String phenomena=atts.getValue("phenomena");
			String significance=atts.getValue("significance");
			String hazardType=atts.getValue("hazardType");
			this.hazard.code=hazardCode;
			this.hazard.phenomena=phenomena;
			this.hazard.significance=significance;
			this.hazard.type=hazardType;
			in_hazard=true;
		} else if (localName.equals("hazardTextURL")) {
			in_hazardtexturl=true;
		} else if (localName.equals("hazard-conditions")) {
			in_hazardconditions=true;
		} else if (localName.equals("point")) {
			// Coordinates are stored as micro-degrees
			String latitude = atts.getValue("latitude");
			String longitude = atts.getValue("longitude");
			// Degrees times one million, cut toward zero by the int cast. For example, latitude
			// "45.5" becomes 45500000. A missing attribute makes parseDouble throw
			// NullPointerException.
			this.gridPoint.lat6 = (int)(Double.parseDouble(latitude) * 1E6);
			this.gridPoint.lon6 = (int)(Double.parseDouble(longitude) * 1E6);
			this.in_point = true;
		} else if (localName.equals("temperature")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			String timelayout = atts.getValue("time-layout");
			this.temperature = ndfd.new Temperature(type, units, timelayout);
			this.in_temperature=true;
		} else if (localName.equals("conditions-icon")) {
			String type = atts.getValue("type");
			String timelayout = atts.getValue("time-layout");
			this.conditionsicons = ndfd.new ConditionsIcons(type, timelayout);
			this.in_conditionsicons=true;
		} else if (localName.equals("icon-link")) {
			this.in_iconlink=true;
		} else if (localName.equals("probability-of-precipitation")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			String timelayout = atts.getValue("time-layout");
			this.probprecipitation = ndfd.new ProbPrecipitation(type, units, timelayout);
			this.in_probprecipitation=true;
		} else if (localName.equals("weather")) {
			String timelayout = atts.getValue("time-layout");
			this.weathertimelayout = timelayout;
			this.in_weather=true;
		} else if (localName.equals("weather-conditions")) {
			String weathersummary = atts.getValue("weather-summary");
			this.in_weatherconditions=true;
			// Takes its time layout from the enclosing weather element's attribute, saved when
			// that element opened.
			this.weatherconditions=ndfd.new WeatherConditions(this.weathertimelayout);
			this.weatherconditions.setWeatherSummary(weathersummary);
			
		} else if (this.in_weatherconditions && localName.equals("value")) {
			this.weatheritem.Coverage = atts.getValue("coverage");
			this.weatheritem.Intensity = atts.getValue("intensity");
			this.weatheritem.Weather_Type = atts.getValue("weather-type");
			this.weatheritem.Qualify = atts.getValue("qualifier");
			this.weatheritem.Visibility = "";
			
			this.in_value_weatherconditions=true;
		} else if (localName.equals("moreWeatherInformation")) {
			this.in_moreweatherinformation=true;
		} else if (localName.equals("value")) {
			this.in_value=true;
		} else if (localName.equals("name")) {
			this.in_name=true;
			
		}
	}

	/**
	 * Gets be called on closing tags like:
	 * </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) 
			throws SAXException {
		if (localName.equals("time-layout")) {
			// The finished layout is added and then replaced. Start and end times that follow
			// therefore go into the next layout, not this one.
			this.gridPoint.AddTimeLayout(this.timelayout);
			this.timelayout = ndfd.new Time_Layout();
			this.in_timelayout = false;
		} else if (localName.equals("layout-key")) {
			this.in_layoutkey = false;
		} else if (localName.equals("start-valid-time")) {
			this.in_startvalidtime = false;
			// The whole text gathered since the opening tag becomes one start time. The buffer is
			// reset for the next start-valid-time.
			this.timelayout.AddStartValidTime(this.startvalidtime);
			this.startvalidtime = "";
		} else if (localName.equals("end-valid-time")) {
			this.in_endvalidtime = false;
			this.timelayout.AddEndValidTime(this.endvalidtime);
			this.endvalidtime = "";
		} else if (localName.equals("hazards")) {
			this.in_hazards = false;
		} else if (localName.equals("hazard")) {
			this.in_hazard = false;
			this.gridPoint.AddHazard(this.hazard);
			// The replacement hazard keeps the time layout read from the enclosing hazards
			// element, so sibling hazards share it.
			this.hazard = ndfd.new Hazard(this.hazard.time_layout);
		} else if (localName.equals("hazardTextURL")) {
			this.in_hazardtexturl = false;
		} else if (localName.equals("hazard-conditions")) {
			this.in_hazardconditions = false;
		} else if (localName.equals("point")) {
			this.in_point = false;
		} else if (localName.equals("temperature")) {
			this.in_temperature = false;
			this.gridPoint.AddTemperature(this.temperature);
			this.temperature = ndfd.new Temperature("","","");
		} else if (localName.equals("conditions-icon")) {
			this.in_conditionsicons = false;
			// A plain assignment, so if the point has several conditions-icon elements only the
			// last one stays on gridPoint.
			this.gridPoint.conditionsicons=this.conditionsicons;
			this.conditionsicons =ndfd.new ConditionsIcons("","");
		} else if (localName.equals("icon-link")) {
			this.in_iconlink = false;
			// An empty icon-link adds no link.
			if (this.iconlink.length() > 0) {
				this.conditionsicons.AddIconLink(this.iconlink);
				this.iconlink = "";
			}
		} else if (localName.equals("probability-of-precipitation")) {
			this.in_probprecipitation = false;
			// As with the icons, a later probability-of-precipitation element replaces an earlier
			// one on gridPoint.
			this.gridPoint.probprecipitation=this.probprecipitation;
			this.probprecipitation =ndfd.new ProbPrecipitation("","","");
		} else if (localName.equals("weather")) {
			this.in_weather = false;
			Log.d(TAG,"Closing weather");
		} else if (localName.equals("weather-conditions")) {
			this.in_weatherconditions = false;
			this.gridPoint.AddWeatherContition(this.weatherconditions);
			this.weatherconditions =ndfd.new WeatherConditions(this.weathertimelayout);
		} else if (localName.equals("value") && this.in_weatherconditions) {
			this.weatherconditions.AddValue(this.weatheritem);
			this.weatheritem =ndfd.new WeatherItem();
			this.in_value_weatherconditions = false;
		} else if (localName.equals("moreWeatherInformation")) {
			this.in_moreweatherinformation=false;
			this.gridPoint.setMoreWeatherInformation(this.moreweatherinformation);
			this.moreweatherinformation = "";
		} else if (localName.equals("value")) {
			this.in_value = false;
			// The text may have come in several chunks, so the number is read only once it is whole.
			if (this.valuetext.length() > 0) {
				// Text reaches valuetext only while temperature or probability-of-precipitation is
				// open. So the else branch always writes into the open precipitation object. A
				// value under neither element leaves valuetext empty and adds nothing.
				if (this.in_temperature) {
					this.temperature.AddValue(Integer.parseInt(this.valuetext));
				} else {
					this.probprecipitation.AddValue(Integer.parseInt(this.valuetext));
				}
				this.valuetext = "";
			}
		} else if (localName.equals("name")) {
			this.in_name = false;	
		}
	}
	
	/**
	 * Gets be called on the following structure:
	 * <tag>characters</tag>
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		
		// Only the first raised flag in this chain receives the text. Each chunk is appended,
		// because a parser may split one text node across several calls.
		if(this.in_layoutkey) {
			this.timelayout.key += new String(ch, start, length);
		} else if(this.in_startvalidtime) {
			this.startvalidtime += new String(ch, start, length);
		} else if(this.in_endvalidtime) {
			this.endvalidtime += new String(ch, start, length);
		} else if(this.in_hazardtexturl) {
			String texturl = new String(ch, start, length);
			this.hazard.url += texturl;
		} else if((this.in_temperature || this.in_probprecipitation) && this.in_value) {
			// Parsed when the value closes: parseInt throws NumberFormatException on non-integer
			// text, and the exception propagates out of the parse.
			this.valuetext += new String(ch, start, length);
		} else if(this.in_iconlink) {
			this.iconlink += new String(ch, start, length);
		} else if(this.in_moreweatherinformation) {
			String value = new String(ch, start, length);
			this.moreweatherinformation += value;
		}
	}

}
