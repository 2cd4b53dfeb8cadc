/*
 * Holds the home screen settings: which of day, time, weather and temperature to show, the
 * location as longitude and latitude strings plus an address, and a theme number.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [ホーム画面設定モデル]<br>
 *
 */
public class SettingHomeData {

	/** 曜日表示フラグ */
	public boolean visibleDay;
	/** 時刻表示フラグ */
	public boolean visibleTime;
	/** 天気表示フラグ */
	public boolean visibleWeather;
	/** 気温表示フラグ */
	public boolean visibleTemplature;
	/** 座標情報(経度) */
	public String lon;
	/** 座標情報(緯度) */
    public String lat;
	/** 住所情報 */
	public String address;
	/** テーマ */
	public int theme;

	/**
	 * Longitude comes before latitude in the arguments, matching the lon then lat fields. Passing
	 * them in the other order stores the coordinates reversed.
	 */
	public SettingHomeData(boolean visibleDay, boolean visibleTime,
			boolean visibleWeather, boolean visibleTemplature, String lon,
			String lat, String address, int theme) {
		super();
		this.visibleDay = visibleDay;
		this.visibleTime = visibleTime;
		this.visibleWeather = visibleWeather;
		this.visibleTemplature = visibleTemplature;
		this.lon = lon;
		this.lat = lat;
		this.address = address;
		this.theme = theme;
	}

}
