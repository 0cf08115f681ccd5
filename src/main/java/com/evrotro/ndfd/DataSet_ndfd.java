/*
 * Holds a parsed weather forecast as nested, non-static inner types. Each inner type is created
 * through an enclosing DataSet_ndfd instance, as in outer.new Hazard(tl). A Grid_Point owns lists
 * of Time_Layout and Hazard objects. Grid_Point_Weather adds temperature and condition lists, plus
 * one preallocated object for each single series such as wind, humidity, precipitation chance,
 * waves and icons. Each series and hazard stores a time-layout string with its values, and
 * Time_Layout holds a key string with start and end time lists. Indexed getters throw
 * IndexOutOfBoundsException when the index is outside 0 to Size…()-1.
 */
package com.evrotro.ndfd;

import java.util.ArrayList;

public class DataSet_ndfd {	
	/**
	 * Keeps icon link strings in insertion order, along with the type and time-layout strings
	 * given at construction.
	 */
	public class ConditionsIcons {
		ConditionsIcons(String t, String tl) {
			type = t;
			time_layout = tl;
		}
		String time_layout;
		String type;
		ArrayList<String> iconlink = new ArrayList<String>();
		public void AddIconLink(String s) {
			 iconlink.add(s);
		 }
		 public int SizeConditionsIcons() {
			 return iconlink.size();
		 }
		 public String GetIconLink(int i) {
			 return iconlink.get(i);
		 }
		 public void ClearIconLink() {
			 iconlink.clear();
		 }		
	}
	
	/**
	 * Has no constructor, so lat6 and lon6 stay 0 until they are assigned directly.
	 */
	public class Grid_Point {
		int lat6;
		int lon6;
		ArrayList<Time_Layout> timelayout = new ArrayList<Time_Layout>();		
		ArrayList<Hazard> hazards = new ArrayList<Hazard>();	
		
		public void AddTimeLayout(Time_Layout tl) {
			 timelayout.add(tl);
		 }
		 public int SizeTimeLayout() {
			 return timelayout.size();
		 }
		 public Time_Layout GetTimeLayout(int i) {
			 return timelayout.get(i);
		 }
		 public void ClearTimeLayout() {
			 timelayout.clear();
		 }
		 
		 public void AddHazard(Hazard hz) {
			 hazards.add(hz);
		 }	
		 /**
		  * Overwrites the fields of the Hazard already stored at index instead of replacing the
		  * list element, so other references to that object see the new values. Strings are
		  * shared, not duplicated. The index must already exist, because GetHazard throws
		  * otherwise.
		  */
		 public void CopyHazard(int index, Hazard hz) {
			 GetHazard(index).code = hz.code;
			 GetHazard(index).phenomena = hz.phenomena;
			 GetHazard(index).significance = hz.significance;
			 GetHazard(index).time_layout = hz.time_layout;
			 GetHazard(index).type = hz.type;
			 GetHazard(index).url = hz.url;
				 
		 }
		 public int SizeHazard() {
			 return hazards.size();
		 }
		 public Hazard GetHazard(int i) {
			 return hazards.get(i);
		 }
		 public void ClearHazard() {
			 hazards.clear();
		 }
	}
	
	/**
	 * Extends Grid_Point with weather series; the time-layout and hazard lists are inherited.
	 */
	public class Grid_Point_Weather extends Grid_Point {
		ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
		 public void AddTemperature(Temperature t) {
			 temperatures.add(t);
		 }
		 public int SizeTemperature() {
			 return temperatures.size();
		 }
		 public Temperature GetTemperature(int i) {
			 return temperatures.get(i);
		 }
		 public void ClearTemperatures() {
			 temperatures.clear();
		 }
		 
		ArrayList<WeatherConditions> weatherconditions = new ArrayList<WeatherConditions>();
		 public void AddWeatherContition(WeatherConditions wc) {
			 weatherconditions.add(wc);
		 }
		 public int SizeWeatherConditions() {
			 return weatherconditions.size();
		 }
		 public WeatherConditions GetWeatherCondition(int i) {
			 return weatherconditions.get(i);
		 }
		 public void ClearWeatherConditions() {
			 weatherconditions.clear();
		 }
		
		/**
		 * These single series start with empty strings, not null, so values can be added before
		 * type, units or layout are known.
		 */
		WindSpeed windspeed = new WindSpeed("", "","");
		WindDirection winddirection = new WindDirection("", "","");
		Humidity humidity = new Humidity("", "","");
		ProbPrecipitation probprecipitation = new ProbPrecipitation("", "","");
			
		
		
		/**
		 * Waves takes only a layout; its type and units stay null until setWavesParams is called.
		 */
		Waves waves = new Waves("");
	
		/**
		 * Starts with empty type and layout so icon links can be appended at once.
		 */
		ConditionsIcons conditionsicons = new ConditionsIcons("", "");
		/**
		 * Starts empty rather than null.
		 */
		String moreweatherinformation = "";
		public void setMoreWeatherInformation(String s) {
			moreweatherinformation = s;
		}
	}
	
	/**
	 * url defaults to the empty string, but the other fields stay null unless the six-argument
	 * constructor sets them.
	 */
	public class Hazard {
		String url = "";
		String time_layout;
		String code;
		String phenomena;
		String significance;
		String type;
		/**
		 * Argument order is layout, code, phenomena, type, significance, url: the fourth argument
		 * goes to type and the fifth to significance, unlike the field order above.
		 */
		Hazard(String tl, String c, String p, String t, String s, String u) {
			time_layout = tl;
			code = c;
			phenomena = p;
			significance = s;
			type = t;
			url = u;
		}		
		/**
		 * Sets only the layout; code, phenomena, significance and type remain null and url remains
		 * empty.
		 */
		Hazard(String tl) {
			time_layout = tl;
		}		
	}
	
	/**
	 * Stores its readings as boxed Integers in insertion order; WindDirection, Temperature,
	 * Humidity and ProbPrecipitation below use the same shape.
	 */
	public class WindSpeed {
		String type;
		String units;
		String time_layout;
				
	 ArrayList<Integer> values = new ArrayList<Integer>();  
	 WindSpeed(String t, String u, String tl) {
		 type = t;
		 units = u;
		 time_layout = tl;
	 }
	 public void AddValue(Integer s) {
		 values.add(s);
	 }
	 public int SizeValues() {
		 return values.size();
	 }
	 public Integer GetValue(int i) {
		 return values.get(i);
	 }
	 public void ClearValue() {
		 values.clear();
	 }	 
	}
	
	public class WindDirection {
		String type;
		String units;
		String time_layout;
	    ArrayList<Integer> values = new ArrayList<Integer>();  
		 WindDirection(String t, String u, String tl) {
			 type = t;
			 units = u;
			 time_layout = tl;
		 }
		 public void AddValue(Integer s) {
			 values.add(s);
		 }
		 public int SizeValues() {
			 return values.size();
		 }
		 public Integer GetValue(int i) {
			 return values.get(i);
		 }
		 public void ClearValue() {
			 values.clear();
		 }		 
	}
	
	public class Temperature {
		String type;
		String units;
		String time_layout;
		 
		 ArrayList<Integer> values = new ArrayList<Integer>();  
		 Temperature(String t, String u, String tl) {
			 type = t;
			 units = u;
			 time_layout = tl;
		 }
		 public void AddValue(Integer s) {
			 values.add(s);
		 }
		 public int SizeValues() {
			 return values.size();
		 }
		 public Integer GetValue(int i) {
			 return values.get(i);
		 }
		 public void ClearValue() {
			 values.clear();
		 }		 
	}
	
	public class Humidity {
		String type;
		String units;
		String time_layout;
				
	 ArrayList<Integer> values = new ArrayList<Integer>();  
	 Humidity(String t, String u, String tl) {
		 type = t;
		 units = u;
		 time_layout = tl;
	 }
	 public void AddValue(Integer s) {
		 values.add(s);
	 }
	 public int SizeValues() {
		 return values.size();
	 }
	 public Integer GetValue(int i) {
		 return values.get(i);
	 }
	 public void ClearValue() {
		 values.clear();
	 }		 
	}
	
	public class ProbPrecipitation {
		String type;
		String units;
		String time_layout;
	    ArrayList<Integer> values = new ArrayList<Integer>();  
	    ProbPrecipitation(String t, String u, String tl) {
		 type = t;
		 units = u;
		 time_layout = tl;
	    }
	    public void AddValue(Integer s) {
		 values.add(s);
	    }
	    public int SizeValues() {
		 return values.size();
	    }
	    public Integer GetValue(int i) {
		 return values.get(i);
	    }
	    public void ClearValue() {
		 values.clear();
	    }		 
	}
	
	/**
	 * Unlike the other series, stores Float values, so fractional amounts are kept.
	 */
	public class Precipitation {
		String type;
		String units;
		String time_layout;
				
	 ArrayList<Float> values = new ArrayList<Float>();  
	 Precipitation(String t, String u, String tl) {
		 type = t;
		 units = u;
		 time_layout = tl;
	 }
	 public void AddValue(Float s) {
		 values.add(s);
	 }
	 public int SizeValues() {
		 return values.size();
	 }
	 public Float GetValue(int i) {
		 return values.get(i);
	 }
	 public void ClearValue() {
		 values.clear();
	 }		 
	}
		
	/**
	 * The constructor takes only the layout, so type and units are null until setWavesParams runs.
	 */
	public class Waves{
		
		public void setWavesParams(String t, String u) {
			type = t;
			units = u;
		}
		
		Waves(String tl) {			
			 time_layout = tl;
		 }
		String type;
		String units;
		String time_layout;
	    ArrayList<Integer> values = new ArrayList<Integer>();  	    
	    public void AddValue(Integer s) {
		 values.add(s);
	    }
	    public int SizeValues() {
		 return values.size();
	    }
	    public Integer GetValue(int i) {
		 return values.get(i);
	    }
	    public void ClearValue() {
		 values.clear();
	    }		 
	}
		
	/**
	 * Start and end times are filled and sized separately, so code pairing GetStartValidTime(i)
	 * with GetEndValidTime(i) must check SizeEndValidTime first.
	 */
	public class Time_Layout {		
		public String key;
		public String summarization;
		public String timecoordinate;
		
		ArrayList<String> startValidTime = new ArrayList<String>();
		ArrayList<String> endValidTime = new ArrayList<String>();

		 /**
		  * Package-private accessor, although key itself is public.
		  */
		 String getKey() {return key;}
		 public void AddStartValidTime(String s) {
			 startValidTime.add(s);
		 }
		 public int SizeStartValidTime() {
			 return startValidTime.size();
		 }
		 public String GetStartValidTime(int i) {
			 return startValidTime.get(i);
		 }
		 public void ClearStartValidTime() {
			 startValidTime.clear();
		 }
		 
		 public void AddEndValidTime(String s) {
			 endValidTime.add(s);
		 }
		 public int SizeEndValidTime() {
			 return endValidTime.size();
		 }
		 public String GetEndValidTime(int i) {
			 return endValidTime.get(i);
		 }
		 public void ClearEndValidTime() {
			 endValidTime.clear();
		 }
		 
	}
	
	/**
	 * weather_summary is null until setWeatherSummary is called; the layout can also be replaced
	 * after construction.
	 */
	public class WeatherConditions {
		String time_layout;
		String weather_summary;			
		 ArrayList<WeatherItem> values = new ArrayList<WeatherItem>();  
		 WeatherConditions(String t) {
			 time_layout = t;
		 }
		 public void AddValue(WeatherItem s) {
			 values.add(s);
		 }
		 public int SizeValues() {
			 return values.size();
		 }
		 public WeatherItem GetValue(int i) {
			 return values.get(i);
		 }
		 public void ClearValue() {
			 values.clear();
		 }
		 public void setTimeLayout(String tl) {
			 time_layout = tl;
		 }
		 public void setWeatherSummary(String wsum) {
			 weather_summary = wsum;
		 }
		 
	}

	/**
	 * Has no constructor, so every field is null until assigned directly.
	 */
	public class WeatherItem {
		public String Coverage;
		public String Intensity;
		public String Qualify;
		public String Visibility;
		public String Weather_Type;
	}
	
}
