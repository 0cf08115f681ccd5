/*
 * Parses a forecast XML stream through SAX callbacks into one DataSet_ndfd.Grid_Point_Weather.
 * Coordinates, time layouts and hazards are handled as in SaxHandler. It also reads temperatures,
 * wind speed and direction, humidity, weather conditions with visibility, waves and a text of more
 * weather information. startElement reads attributes into working objects and raises flags, and
 * characters buffers text chosen by those flags. endElement converts the buffered text and moves
 * each finished object into the grid point, replacing it with a fresh one. A numeric value lands
 * only if its parameter element is still open when the value closes.
 */
package com.evrotro.ndfd;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler3 extends DefaultHandler {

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
  private boolean in_moreweatherinformation = false;
  private boolean in_temperature = false;
  private boolean in_value = false;
  private boolean in_value_weatherconditions = false;
  private boolean in_windspeed = false;
  private boolean in_winddirection = false;
  private boolean in_humidity = false;
  private boolean in_weather = false;
  private boolean in_weatherconditions = false;
  private boolean in_waterstate = false;
  private boolean in_waves = false;
  private boolean in_visibility = false;
  private boolean in_name = false;
  
  /**
   * Outer instance for every inner-class object created below with ndfd.new.
   */
  private DataSet_ndfd ndfd;
  
  private DataSet_ndfd.Grid_Point_Weather gridPoint;
  private DataSet_ndfd.Time_Layout timelayout;
  private DataSet_ndfd.Hazard hazard;
  private DataSet_ndfd.Temperature temperature;
  private DataSet_ndfd.WindSpeed windspeed;
  private DataSet_ndfd.WindDirection winddirection;
  private DataSet_ndfd.Humidity humidity;
  private DataSet_ndfd.WeatherConditions weatherconditions;
  private DataSet_ndfd.WeatherItem weatheritem;
  private DataSet_ndfd.Waves waves;
  
  /**
   * Layout of the enclosing weather element, given to each WeatherConditions created inside it.
   */
  private String weathertimelayout;
	private String moreweatherinformation;
  private String startvalidtime;
	private String endvalidtime;
	/**
	 * Digits of the current numeric value element, built up across characters calls and cleared
	 * once converted.
	 */
	private String valuetext = "";
  
	//===========================================================
  // Final Fields
  //===========================================================
  private final String TAG = SaxHandler.class.getSimpleName();
  
  //===========================================================
  // Constructors
  //===========================================================
  
  public SaxHandler3() {
  	// Every working object is created up front, so the callbacks can use one before its own start
  	// element has run.
  	ndfd = new DataSet_ndfd();
  	gridPoint = ndfd.new Grid_Point_Weather();
  	timelayout = ndfd.new Time_Layout();
  	hazard = ndfd.new Hazard(null);
  	temperature = ndfd.new Temperature("","","");
  	windspeed = ndfd.new WindSpeed("","","");
  	winddirection = ndfd.new WindDirection("","","");
  	humidity = ndfd.new Humidity("","","");
  	weatherconditions = ndfd.new WeatherConditions("");
  	weatheritem = ndfd.new WeatherItem();
  	waves = ndfd.new Waves("");
  	weathertimelayout = "";
  	moreweatherinformation = "";
  	startvalidtime = "";
		endvalidtime = "";
  }

  /**
   * startDocument replaces the grid point, so read the result only after parsing.
   */
  public DataSet_ndfd.Grid_Point_Weather getParsedData() {
    return gridPoint;
  }
  
  //===========================================================
  // Methods
  //===========================================================

  @Override
  public void startDocument() throws SAXException {
  	// A fresh grid point per document. The working objects are not reset here.
  	gridPoint = ndfd.new Grid_Point_Weather();  	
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
			// Attributes go onto the working layout, which reaches the grid point only when
			// time-layout closes.
			timelayout.timecoordinate = timecoordinate;
			timelayout.summarization = summarization;
			in_timelayout = true;
		} else if (localName.equals("layout-key")) {
			timelayout.key = "";
			in_layoutkey = true;
		} else if (localName.equals("start-valid-time")) {
			in_startvalidtime = true;
		} else if (localName.equals("end-valid-time")) {
			in_endvalidtime = true;
		} else if (localName.equals("hazards")) {
			String harzardtimelayout = atts.getValue("time-layout");
			// Passed on to every Hazard created afterwards, until another hazards element replaces
			// it.
			hazard.time_layout = harzardtimelayout;
			in_hazards = true;
		} else if (localName.equals("hazard-conditions")) {
			// Adds an empty entry that the closing hazard element fills, so it must come before
			// its hazard children.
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
			// Integer millionths of a degree, truncated toward zero: 38.5 gives 38500000 and
			// -77.25 gives -77250000. A missing or non-numeric attribute makes parseDouble throw.
			gridPoint.lat6 = (int)(Double.parseDouble(latitude) * 1e6);
			gridPoint.lon6 = (int)(Double.parseDouble(longitude) * 1e6);			
			in_point = true;
		} else if (localName.equals("temperature")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			String timelayout = atts.getValue("time-layout");
			// Each temperature element gets its own object with type, units and time layout. Its
			// numbers are added as each nested value closes.
			temperature = ndfd.new Temperature(type, units, timelayout);
			in_temperature = true;
		} else if (localName.equals("wind-speed")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			String timelayout = atts.getValue("time-layout");
			windspeed = ndfd.new WindSpeed(type, units, timelayout);
			in_windspeed = true;
		} else if (localName.equals("direction")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			String timelayout = atts.getValue("time-layout");
			winddirection = ndfd.new WindDirection(type, units, timelayout);
			in_winddirection = true;
		} else if (localName.equals("humidity")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			String timelayout = atts.getValue("time-layout");
			humidity = ndfd.new Humidity(type, units, timelayout);
			in_humidity = true;
		} else if (localName.equals("weather")) {
			String timelayout = atts.getValue("time-layout");
			// Remembered so that every weather-conditions element inside this weather element
			// shares its layout.
			weathertimelayout = timelayout;
			in_weather = true;
		} else if (localName.equals("weather-conditions")) {
			in_weatherconditions = true;
			// One conditions object per weather-conditions element, tied to the layout of the
			// enclosing weather element.
			weatherconditions = ndfd.new WeatherConditions(weathertimelayout);
			Log.d(TAG,"start weather-conditions");
		} else if (localName.equals("visibility")) {
			in_visibility = true;
			Log.d(TAG,"start visibility");
		} else if (in_weatherconditions && localName.equals("value")) {
			weatheritem.Coverage = atts.getValue("coverage");
			weatheritem.Intensity = atts.getValue("intensity");
			weatheritem.Weather_Type = atts.getValue("weather-type");
			weatheritem.Qualify = atts.getValue("qualifier");
			weatheritem.Visibility = ""; // Needed for retreiving visibility that is called after value
			in_value_weatherconditions = true;
		} else if (localName.equals("water-state")) {
			String timelayout = atts.getValue("time-layout");
			// Creates the Waves object with the water-state layout. The nested waves element then
			// sets type and units on this same object.
			waves = ndfd.new Waves(timelayout);
			in_waterstate = true;
		} else if (localName.equals("waves")) {
			String type = atts.getValue("type");
			String units = atts.getValue("units");
			waves.setWavesParams(type, units);
			in_waves = true;
		} else if (localName.equals("moreWeatherInformation")) {
			in_moreweatherinformation = true;
		} else if (localName.equals("value")) {
			in_value = true;
		} else if (localName.equals("name")) {
			in_name = true;
		}
		
	}

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {

    if (localName.equals("time-layout")) {
    	// The layout is stored and replaced, so later valid times can't join a layout that is
    	// already stored.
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
      // CopyHazard. If no entry exists yet, the index is -1.
      gridPoint.CopyHazard(gridPoint.SizeHazard()-1, hazard);     
      hazard = ndfd.new Hazard(hazard.time_layout);
    } else if (localName.equals("hazardTextURL")) {
      in_hazardtexturl = false;
    } else if (localName.equals("hazard-conditions")) {
      in_hazardconditions = false;
    } else if (localName.equals("parameters")) {
      in_parameters = false;
    } else if (localName.equals("point")) {
      in_point = false;
    } else if (localName.equals("temperature")) {
    	in_temperature = false;
    	// Temperatures go through AddTemperature. Wind speed, direction, humidity and waves are
    	// each assigned to one field, so a later element of those kinds replaces an earlier one.
    	gridPoint.AddTemperature(temperature);
    	// Replaced so that the stored object takes no further values.
    	temperature = ndfd.new Temperature("","","");
    } else if (localName.equals("wind-speed")) {
    	in_windspeed = false;
    	gridPoint.windspeed = windspeed;
    	windspeed = ndfd.new WindSpeed("","","");
    } else if (localName.equals("direction")) {
    	in_winddirection = false;
    	gridPoint.winddirection = winddirection;
    	winddirection = ndfd.new WindDirection("","","");
    } else if (localName.equals("humidity")) {
    	in_humidity = false;
    	gridPoint.humidity = humidity;
    	humidity = ndfd.new Humidity("","","");
    } else if (localName.equals("weather")) {
    	in_weather = false;
    	Log.d(TAG,"Closing weather");
    } else if (localName.equals("weather-conditions")) {
    	in_weatherconditions = false;
    	// Stores the finished conditions and starts a new one with the same weather layout for the
    	// next weather-conditions element.
    	gridPoint.AddWeatherContition(weatherconditions);
    	weatherconditions = ndfd.new WeatherConditions(weathertimelayout); // Next weather conditions
    	Log.d(TAG,"closing weatherconditions");
    } else if (localName.equals("value") && in_weatherconditions) {
    	weatherconditions.AddValue(weatheritem);
    	weatheritem = ndfd.new WeatherItem();
    	in_value_weatherconditions = false;
    	Log.d(TAG,"closing weather conditions VALUE");
    } else if (localName.equals("visibility")) {
    	in_visibility = false;
    	Log.d(TAG,"closing visibility");
    } else if (localName.equals("water-state")) {
    	in_waterstate = false;
    } else if (localName.equals("waves")) {
    	gridPoint.waves = waves;
    	waves = ndfd.new Waves("");
    	in_waves = false;
    } else if (localName.equals("moreWeatherInformation")) {
    	in_moreweatherinformation = false;
    	// Stores the accumulated text and clears it, so the next moreWeatherInformation starts
    	// empty.
    	gridPoint.setMoreWeatherInformation(moreweatherinformation);
    	moreweatherinformation = "";
    } else if (localName.equals("value")) {
    	in_value = false;
    	// The text may have come in several chunks, so the number is read only once it is whole.
    	if (valuetext.length() > 0) {
    		// Integer.valueOf takes whole numbers only, so "72" gives 72 and "72.5" throws
    		// NumberFormatException. A value with no text leaves the buffer empty, and nothing is
    		// added.
    		Integer value = Integer.valueOf(valuetext);
    		// The number goes to whichever parameter is still open. The checks run in this order,
    		// so only the first raised flag receives it.
    		if (in_temperature) {
    			temperature.AddValue(value);
    		} else if (in_windspeed) {
    			windspeed.AddValue(value);
    		} else if (in_winddirection) {
    			winddirection.AddValue(value);
    		} else if (in_humidity) {
    			humidity.AddValue(value);
    		} else if (in_waves) {
    			waves.AddValue(value);
    		}
    		valuetext = "";
    	}
    } else if (localName.equals("name")) {
    	in_name = false;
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
  	} else if (in_value && (in_temperature || in_windspeed || in_winddirection || in_humidity || in_waves)) {
			valuetext += new String(ch, start, length);
		} else if (in_visibility) {
			String visibility = new String(ch, start, length);
			// Visibility is nested inside a weather value, so it is written onto the item that is
			// currently open, appended across chunks.
			weatheritem.Visibility += visibility;
		} else if (in_moreweatherinformation) {
			String value = new String(ch, start, length);
			// Appended across chunks and handed to the grid point when moreWeatherInformation
			// closes.
			moreweatherinformation += value;
		} 
  }
 
  public class EndOfProcessingException extends SAXException
  {
  }
 
}
