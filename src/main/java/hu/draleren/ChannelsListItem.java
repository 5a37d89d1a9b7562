/*
 * Holds one channel's image, name, theme, id and access value in public fields set by the
 * constructor.
 */
package hu.draleren;

public class ChannelsListItem {

	public String img;
	public String name;
	public String theme;
	public int id;
	public int access;

	public ChannelsListItem(String img, String name, String theme, int id, int access) {
		this.img = img;
		this.name = name;
		this.theme = theme;
		this.id = id;
		this.access = access;
	}

}
