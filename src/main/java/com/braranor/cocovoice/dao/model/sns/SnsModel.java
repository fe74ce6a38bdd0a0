/*
 * Feed entry pairing one topic with its comments and likes, plus helpers reading image and
 * location data from the topic blob. getCommentList sorts the stored list in place by server time
 * on each call, and addComment keeps one like per sender. The image and geo helpers choose the
 * blob class from the topic datatype and need a topic to be set.
 */
package com.braranor.cocovoice.dao.model.sns;

import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SnsModel {

	private static final String TAG = "SnsModel";

	private SnsTopicModel topicModel;
	private List<SnsCommentModel> commentList;

	public SnsTopicModel getTopicModel() {
		return topicModel;
	}

	public void setTopicModel(SnsTopicModel topicModel) {
		this.topicModel = topicModel;
	}

	/**
	 * A null or empty list yields a fresh empty list not linked to the model; otherwise the stored
	 * list itself is sorted oldest first and returned.
	 */
	public List<SnsCommentModel> getCommentList() {
		if (commentList == null || commentList.size() == 0) {
			return new ArrayList<SnsCommentModel>();
		}
		Collections.sort(commentList, new CommentComparator());
		return commentList;
	}

	public void setCommentList(List<SnsCommentModel> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Ascending srvtime, e.g. 100 before 250; equal times compare as 0 and Collections.sort keeps
	 * their existing order.
	 */
	class CommentComparator implements Comparator<SnsCommentModel> {

		@Override
		public int compare(SnsCommentModel lhs, SnsCommentModel rhs) {
			long src = lhs.getSrvtime();
			long des = rhs.getSrvtime();
			if (src > des) {
				return 1;
			} else if (src < des) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Only datatype 23 is read as a MultiImagesBlob; other types or a null blob give an empty
	 * list.
	 */
	public List<ImageBlob> getImages() {
		if (23 == topicModel.getDatatype()) {
			MultiImagesBlob blob = (MultiImagesBlob) topicModel.getBlob();
			if (blob != null) {
				return blob.getBlobs();
			}
		}
		return new ArrayList<ImageBlob>();
	}

	/**
	 * Null blobs are skipped, so this list can be shorter than getImages.
	 */
	public List<String> getImageUrls() {
		List<String> urls = new ArrayList<String>();
		List<ImageBlob> blobs = getImages();
		for (ImageBlob blob : blobs) {
			if (blob == null) {
				continue;
			}
			urls.add(blob.imgUrl);
		}
		return urls;
	}

	public UserLocation getUserLocation() {
		GeoBlob geoBlob = getGeoBlob();
		if (geoBlob == null) {
			return null;
		}

		UserLocation location = new UserLocation();

		location.setLatitude(geoBlob.lat);
		location.setLongitude(geoBlob.lngt);
		location.setDescription(geoBlob.poiname);

		return location;
	}

	/**
	 * Datatypes 23 and 17 keep geo data in different blob classes; any other type gives null.
	 */
	public GeoBlob getGeoBlob() {
		if (23 == topicModel.getDatatype()) {
			MultiImagesBlob blob = (MultiImagesBlob) topicModel.getBlob();
			if (blob != null) {
				return blob.getGeo();
			}
		} else if (17 == topicModel.getDatatype()) {
			MultiWebclipBlob blob = (MultiWebclipBlob) topicModel.getBlob();
			if (blob != null) {
				return blob.getGeo();
			}

		}
		return null;

	}

	public String getAddress() {
		GeoBlob geoBlob = getGeoBlob();
		if (geoBlob == null) {
			return null;
		}
		final String city = geoBlob.city;
		return geoBlob.poiname;
	}

	/**
	 * 0 here and -1 from getRowId mark a model with no topic.
	 */
	public long getTopicId() {
		if (topicModel != null) {
			return topicModel.getTopicid();
		} else {
			return 0;
		}
	}

	public long getRowId() {
		if (topicModel != null) {
			return topicModel.getRowid();
		} else {
			return -1;
		}
	}

	public void addComments(List<SnsCommentModel> list) {
		if (list == null) {
			return;
		}

		if (commentList == null) {
			commentList = new ArrayList<SnsCommentModel>();
		}

		commentList.addAll(list);
	}

	public void addComment(SnsCommentModel comment) {
		if (comment == null) {
			return;
		}

		if (commentList == null) {
			commentList = new ArrayList<SnsCommentModel>();
		}

		// Type 0 is a like: one from a sender who already liked replaces that entry in place, e.g.
		// a second like from uid 5 overwrites index 2 rather than adding a row. Type 1 is
		// appended; other types are dropped.
		if (comment.getCommenttype() == 0) {// 点赞的时候,只有一个
			int index = -1;
			for (int i = 0; i < commentList.size(); i++) {
				SnsCommentModel model = commentList.get(i);
				if (model == null) {
					continue;
				}
				// 同一个人只赞一次
				if (model.getCommenttype() == 0
						&& model.getSenderuid() == comment.getSenderuid()) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				commentList.add(comment);
			} else {
				commentList.set(index, comment);
			}
		} else if (comment.getCommenttype() == 1) {// 评论

			commentList.add(comment);
		}
	}

	@Override
	public String toString() {
		StringBuffer commentBuffer = new StringBuffer();
		if (commentList != null) {
			for (SnsCommentModel comment : commentList) {
				commentBuffer.append(comment.toString()).append("\n");
			}
		}
		return topicModel.toString() + "   " + "\n " + commentBuffer.toString();

	}

}
