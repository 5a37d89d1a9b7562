package hu.draleren;

/**
 * Plain data holder for one programme of the TV guide.
 */
public class TvGuideListItem {

	public String title;
	public String starttime;
	public String endtime;

	public TvGuideListItem(String title, String starttime, String endtime) {
		this.title = title;
		this.starttime = starttime;
		this.endtime = endtime;
	}

}
