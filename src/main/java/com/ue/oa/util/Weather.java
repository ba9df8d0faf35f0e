/*
 * Holds city, weather, temperature and wind strings, and fills them by scanning an HTML page with
 * indexOf and substring calls. getWeatherInfo sets each field only when its markers are found. A
 * value from an earlier call therefore survives a later page that lacks it. The method then builds
 * one summary line from the four fields.
 */
package com.ue.oa.util;

public class Weather {
	private String weather;
	private String temperature;
	private String city;
	private String wind;
	
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getWind() {
		return wind;
	}
	public void setWind(String wind) {
		this.wind = wind;
	}
	
	private String weatherText;
	public String getWeatherInfo(String content){
		if(content != null){
			String weather1 = null;
			int indexCity1 = content.indexOf("<h2>");
			int indexCity2 = content.indexOf("</h2>");
			if(indexCity1 >= 0 && indexCity2 >= 0){
				this.city = content.substring(indexCity1 + 4, indexCity2);
			}
			
			// The weather text runs from just after the skweather div's opening tag up to the next
			// <; for <div class="skweather">Sunny<br> it is Sunny.
			int indexWeather1 = content.indexOf("<div class=\"skweather\">");
			if(indexWeather1 >= 0){
				weather1 = content.substring(indexWeather1);
				int indexWeather2 = weather1.indexOf(">");
				if(indexWeather2 >= 0){
					String weather2 = weather1.substring(indexWeather2);
					int indexWeather3 = weather2.indexOf(">");
					int indexWeather4 = weather2.indexOf("<");
					if(indexWeather3 >= 0 && indexWeather4 >= 0){
						this.weather = weather2.substring(indexWeather3 + 1, indexWeather4);						
					}
				}
			}
			int indexWind1;
			if(weather1 != null){
				// Wind is searched for only from the skweather div onward, and is taken from
				// between the b div's opening tag and the next </div>.
				indexWind1 = weather1.indexOf("<div class=\"b\">");
				if(indexWind1 >= 0){
					String wind1 = weather1.substring(indexWind1);
					int indexWind2 = wind1.indexOf(">");
					int indexWind3 = wind1.indexOf("</div>");
					if(indexWind2 >= 0 && indexWind3 >= 0){
						wind = wind1.substring(indexWind2 + 1, indexWind3);
					}
				}
			}
			
			int indexTemperature1 = content.indexOf("<div class=\"list\">");
			// This is the first "<br>" after the list div. The temperature is taken from the
			// last "<span>" between the list div and it.
			int indexTemperature2 = content.indexOf("<br>", indexTemperature1);
			if(indexTemperature1 >= 0 && indexTemperature2 >= 0){
				String temperature1 = content.substring(indexTemperature1, indexTemperature2);
				int indexTemperature3 = temperature1.lastIndexOf("<span>");
				if(indexTemperature3 >= 0){
					String temperature2 = temperature1.substring(indexTemperature3);
					int indexTemperature4 = temperature2.indexOf(">");
					int indexTemperature5 = temperature2.indexOf("</span>");
					if(indexTemperature4 >= 0 && indexTemperature5 >= 0){
						this.temperature = temperature2.substring(indexTemperature4 + 1, indexTemperature5);
					}
				}
			}
			
			// The summary needs all four fields to be set; if any is missing, the fixed no-data
			// message is used, as it is for null content.
			if(this.city == null || this.weather == null || this.temperature == null || this.wind == null){
				weatherText = "暂无天气数据";
			}else{
				weatherText = city + " " + weather + " " + temperature + " " + wind;
			}
		}else{
			weatherText = "暂无天气数据";
		}
		return weatherText;
	}
}
