package com.evrotro.ndfs;

public final class R {
    public static final class array {
        public static final int gridpoints_reduce=0x7f050000;
        public static final int gridpoints_reduce_val=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int airstagnation_advisory=0x7f020000;
        public static final int airstagnation_warning=0x7f020001;
        public static final int airstagnation_watch=0x7f020002;
        public static final int blowingdust_advisory=0x7f020003;
        public static final int blowingdust_warning=0x7f020004;
        public static final int blowingdust_watch=0x7f020005;
        public static final int fireweather_advisory=0x7f020006;
        public static final int fireweather_warning=0x7f020007;
        public static final int fireweather_watch=0x7f020008;
        public static final int flood_advisory=0x7f020009;
        public static final int flood_warning=0x7f02000a;
        public static final int flood_watch=0x7f02000b;
        public static final int fog_advisory=0x7f02000c;
        public static final int fog_warning=0x7f02000d;
        public static final int fog_watch=0x7f02000e;
        public static final int frost_advisory=0x7f02000f;
        public static final int frost_warning=0x7f020010;
        public static final int frost_watch=0x7f020011;
        public static final int gale_advisory=0x7f020012;
        public static final int gale_warning=0x7f020013;
        public static final int gale_watch=0x7f020014;
        public static final int hazardsea_advisory=0x7f020015;
        public static final int hazardsea_warning=0x7f020016;
        public static final int hazardsea_watch=0x7f020017;
        public static final int highsurf_advisory=0x7f020018;
        public static final int highsurf_warning=0x7f020019;
        public static final int highsurf_watch=0x7f02001a;
        public static final int highwind_advisory=0x7f02001b;
        public static final int highwind_warning=0x7f02001c;
        public static final int highwind_watch=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int marine_advisory=0x7f02001f;
        public static final int marine_warning=0x7f020020;
        public static final int marine_watch=0x7f020021;
        public static final int mark8=0x7f020022;
        public static final int max_temp=0x7f020023;
        public static final int min_temp=0x7f020024;
        public static final int nodata=0x7f020025;
        public static final int rain_advisory=0x7f020026;
        public static final int rain_warning=0x7f020027;
        public static final int rain_watch=0x7f020028;
        public static final int redflag=0x7f020029;
        public static final int smallcraft_advisory=0x7f02002a;
        public static final int smallcraft_warning=0x7f02002b;
        public static final int smallcraft_watch=0x7f02002c;
        public static final int storm_advisory=0x7f02002d;
        public static final int storm_warning=0x7f02002e;
        public static final int storm_watch=0x7f02002f;
        public static final int tornado_advisory=0x7f020030;
        public static final int tornado_warning=0x7f020031;
        public static final int tornado_watch=0x7f020032;
        public static final int wind_advisory=0x7f020033;
        public static final int wind_warning=0x7f020034;
        public static final int wind_watch=0x7f020035;
        public static final int windchill_advisory=0x7f020036;
        public static final int windchill_warning=0x7f020037;
        public static final int windchill_watch=0x7f020038;
        public static final int winterstorm_advisory=0x7f020039;
        public static final int winterstorm_warning=0x7f02003a;
        public static final int winterstorm_watch=0x7f02003b;
    }
    public static final class id {
        public static final int imageView1=0x7f08000c;
        public static final int imageView2=0x7f08000d;
        public static final int imageView3=0x7f08000e;
        public static final int itemPrefs=0x7f080011;
        public static final int itemSearchCity=0x7f080012;
        public static final int linearLayout1=0x7f080006;
        public static final int linearLayout2=0x7f080009;
        public static final int linearLayout3=0x7f08000a;
        public static final int list=0x7f08000b;
        public static final int mainlayout=0x7f080002;
        public static final int mapview=0x7f080003;
        public static final int progressBar1=0x7f080004;
        public static final int progressBar2=0x7f080005;
        public static final int searchButton=0x7f080008;
        public static final int searchEditText=0x7f080007;
        public static final int textView1=0x7f080000;
        public static final int textView2=0x7f080001;
        public static final int textView3=0x7f08000f;
        public static final int updateMenu=0x7f080010;
    }
    public static final class layout {
        public static final int itemlist=0x7f030000;
        public static final int main=0x7f030001;
        public static final int search=0x7f030002;
        public static final int weatherdialog=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int buttonCancel=0x7f060016;
        public static final int buttonMoreWeatherInfo=0x7f060017;
        public static final int buttonReport=0x7f060015;
        public static final int hello=0x7f060000;
        public static final int strNoConnection=0x7f060014;
        public static final int strNoData=0x7f060013;
        public static final int strResolution=0x7f060012;
        public static final int strSeconds=0x7f060010;
        public static final int summaryGridPointsLimit=0x7f060008;
        public static final int summaryNotifications=0x7f06000e;
        public static final int summarySatellite=0x7f06000c;
        public static final int summaryUpdate=0x7f06000a;
        public static final int titleCantUpdate=0x7f060003;
        public static final int titleCitySearch=0x7f06000f;
        public static final int titleDrawOverlays=0x7f060011;
        public static final int titleGridPointsLimit=0x7f060007;
        public static final int titleNotifications=0x7f06000d;
        public static final int titlePrefs=0x7f060002;
        public static final int titleSatellite=0x7f06000b;
        public static final int titleServiceCantUpdate=0x7f060005;
        public static final int titleServiceUpdateFinished=0x7f060006;
        public static final int titleUpdate=0x7f060009;
        public static final int titleUpdateFinished=0x7f060004;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
    }
}
