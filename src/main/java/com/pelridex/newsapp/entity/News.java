package com.pelridex.newsapp.entity;

/**
 * One news item, banner or search result as the server's JSON gives it.
 */
public class News {

	int id;
	String title;
	String image;
	String description;
	int type;
	String date;

	public News(int id, String title, String image) {
		this.id = id;
		this.title = title;
		this.image = image;
	}

	public News(int id, String title, String image, String description) {
		this(id, title, image);
		this.description = description;
	}

	public News(int id, String title, String image, String description, int type, String date) {
		this(id, title, image, description);
		this.type = type;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}
}
