/*
 * Controls a UPnP/DLNA media renderer through its AVTransport service using a Cling ControlPoint.
 * loadMedia wraps a URL, id, title and duration in DIDL-Lite metadata and sends SetAVTransportURI.
 * play, pause, stop and seek each send one action. Each answer arrives later through an anonymous
 * callback: load, play, pause and stop set the shared playing flag on success, and every action
 * reports a DMCEvent with a success flag to the single Listener. getPositionInfo and
 * getTransportInfo poll with callback objects that loadMedia creates for its service, or that the
 * first poll builds, and pass the converted results to the same Listener.
 */
package com.melnodex.oldboy.device.dlna.dmc;

import com.melnodex.oldboy.device.dlna.errors.TextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.item.VideoItem;
import org.seamless.util.MimeType;

public class DMC {

	/**
	 * One value per action outcome reported through Listener.onEvent; START is the answer to
	 * loadMedia's SetAVTransportURI.
	 */
	public enum DMCEvent {
		START,
		PLAY,
		PAUSE,
		STOP,
		SEEK,
	}

	/**
	 * Calls come from the action callbacks once the renderer answers. onPositionChanged gets both
	 * values in milliseconds, converted from the renderer's HH:MM:SS strings.
	 */
	public interface Listener {
		void onEvent(final DMCEvent evt, boolean success);
		void onPositionChanged(final int duration, final int pos);
        void onTransportStateChanged(final TransportState state);
	}

	/**
	 * Looked up on the device before each action; a device without it makes load, play, pause and
	 * stop return without sending anything or notifying the listener.
	 */
	public static final ServiceType AV_TRANSPORT_SERVICE =
			new UDAServiceType("AVTransport");

	/**
	 * Opens the DIDL-Lite document and declares the dc and upnp prefixes used by the elements
	 * toDidlMetadata writes; DIDL_FOOTER closes it.
	 */
	private static final String DIDL_HEADER = "<?xml version=\"1.0\"?><DIDL-Lite "
			+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
			+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
			+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

	private static final String DIDL_FOOTER = "</DIDL-Lite>";
	
	/**
	 * Single observer; null is allowed, and every callback checks for it before calling.
	 */
	private Listener listener;
	private ControlPoint controlPoint = null;
	/**
	 * Set true when a load or Play succeeds and false when Pause or Stop succeeds. It reflects the
	 * last successful action, not a state read from the renderer, and setPlaying overrides it.
	 */
	private boolean playing = false;
	/**
	 * Reused for every position poll and replaced on each load that finds the service, so polls
	 * follow the last loaded device and ignore the device passed to them later.
	 */
	private GetPositionInfoCallback positionCallback;
	private GetTransportInfoCallback transportCallback;

	public DMC(final ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	/**
	 * Replaces & first so the & signs added by the later replacements are not escaped twice, e.g.
	 * a<b&c becomes a&lt;b&amp;c. Null passes through, and String.format later writes it as the
	 * text null.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Ids are inserted unescaped; title and resource URL are XML-escaped; only the creator has
	 * angle brackets replaced with '_'.
	 */
	private String toDidlMetadata(DIDLObject item) {
		StringBuilder result = new StringBuilder();
		result.append(DIDL_HEADER);
		// restricted is written as 1 or 0 from the item's flag.
		result.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">", item.getId(),
				item.getParentID(), item.isRestricted() ? "1" : "0"));
		result.append(String.format("<dc:title>%s</dc:title>", escapeXml(item.getTitle())));
		// The creator goes into upnp:artist; a null creator is formatted as the text null.
		String cre = item.getCreator();
		if (cre != null) {
			cre = cre.replaceAll("<", "_");
			cre = cre.replaceAll(">", "_");
		}
		result.append(String.format("<upnp:artist>%s</upnp:artist>", cre));
		// For the VideoItem built by buildMetadata this class value is object.item.videoItem.
		result.append(String.format("<upnp:class>%s</upnp:class>", item.getClazz().getValue()));

		// time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // dc:date records when the metadata was built, in the device's local time with no zone
        // offset, not a date taken from the media.
        String gettime = sdf.format(new Date());
        result.append(String.format("<dc:date>%s</dc:date>", gettime));

		// Only the first resource is written; without one the item has no res element.
		Res res = item.getFirstResource();
		if (res != null) {
			ProtocolInfo protocolInfo = res.getProtocolInfo();
			String protocolInfoStr = null;
			if (protocolInfo != null) {
				protocolInfoStr = String.format("protocolInfo=\"%s:%s:%s:%s\"",
						protocolInfo.getProtocol(), protocolInfo.getNetwork(),
						protocolInfo.getContentFormatMimeType(), protocolInfo.getAdditionalInfo());
			} else {
				protocolInfoStr = "";
			}
			// Null or empty resolution and duration become empty strings so their attributes are
			// left out; the empty slots only add spaces inside the tag, e.g. <res
			// protocolInfo="..."  duration="90">.
			String resolution = null;
			if (res.getResolution() != null && res.getResolution().length() > 0) {
				resolution = String.format("resolution=\"%s\"", res.getResolution());
			} else {
				resolution = "";
			}

			String duration = null;
			if (res.getDuration() != null && res.getDuration().length() > 0) {
				duration = String.format("duration=\"%s\"", res.getDuration());
			} else {
				duration = "";
			}

			result.append(String.format("<res %s %s %s>", protocolInfoStr, resolution, duration));
			// The resource value is the media URL; escaping its & characters keeps query strings
			// valid inside the XML.
			result.append(escapeXml(res.getValue()));
			result.append("</res>");
		}

		result.append("</item>");
        result.append(DIDL_FOOTER);

		return result.toString();
	}

	private String buildMetadata(final String mediaUrl, final String id, final String title,
                                 final int time, final int type) {
		Res res = new Res(new MimeType("*", "*"), Long.valueOf(0),
				mediaUrl);

		String d = "" + time;
		res.setDuration(d);

		VideoItem item = new VideoItem(id, "0", title, "unknow", res);
		return toDidlMetadata(item);

	}

	private void setAvTransportUri(final Device device, final String mediaUrl,
			final int id, final String title, final int time) {
		// Metadata is built before the checks below; a missing service or control point returns
		// with no listener event, so a caller waiting for START hears nothing.
		String encode_meta = buildMetadata(mediaUrl, "" + id, title, time, 1);

		final Service avt = device.findService(AV_TRANSPORT_SERVICE);
		
		if (avt == null)
			return;
		if (controlPoint == null)
			return;

		// Both poll callbacks are rebuilt before the load's result is known, so later polls target
		// this device's service even if the load fails.
		this.positionCallback = new GetPositionInfoCallback(avt);
		this.transportCallback = new GetTransportInfoCallback(avt);
		controlPoint.execute(
				new SetAVTransportURI(avt, mediaUrl, encode_meta) {
					@Override
					public void success(ActionInvocation ai) {
						// playing becomes true once the URI is accepted, before any Play is sent.
						playing = true;
						if (listener != null) listener.onEvent(DMCEvent.START, true);
					}

					@Override
					public void failure(ActionInvocation ai,
										UpnpResponse ur, String msg) {
						if (listener != null) listener.onEvent(DMCEvent.START, false);
					}
				});
	}

	public Listener getListener() {
		return this.listener;
	}

	/**
	 * Reuses the existing callback when there is one, so the device argument only matters for a
	 * poll made before any load; the reply is handled in GetPositionInfoCallback.received.
	 */
	public void getPositionInfo(Device device) {
		if (this.positionCallback == null)
			this.positionCallback = new GetPositionInfoCallback(device.findService(AV_TRANSPORT_SERVICE));
		this.controlPoint.execute(this.positionCallback);
	}

	/**
	 * Same reuse rule as getPositionInfo; the reply is handled in
	 * GetTransportInfoCallback.received.
	 */
	public void getTransportInfo(Device device) {
		if (this.transportCallback == null)
			this.transportCallback = new GetTransportInfoCallback(device.findService(AV_TRANSPORT_SERVICE));
		this.controlPoint.execute(this.transportCallback);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause(Device device) {
		final Service avt = device.findService(AV_TRANSPORT_SERVICE);
		
		if (avt == null)
			return;
		if (controlPoint == null)
			return;
		
		controlPoint.execute(new Pause(avt) {
			@Override
			public void success(ActionInvocation ai) {
				playing = false;
				if (listener != null) listener.onEvent(DMCEvent.PAUSE, true);
			}

			@Override
			public void failure(ActionInvocation ai,
					UpnpResponse ur, String msg) {
				if (listener != null) listener.onEvent(DMCEvent.PAUSE, false);
			}
		});
	}

	public void play(Device device) {
		final Service avt = device.findService(AV_TRANSPORT_SERVICE);
		
		if (avt == null)
			return;
		if (controlPoint == null)
			return;
		
		controlPoint.execute(new Play(avt) {
			@Override
			public void success(ActionInvocation ai) {
				super.success(ai);
				playing = true;
				if (listener != null) listener.onEvent(DMCEvent.PLAY, true);
			}

			@Override
			public void failure(ActionInvocation ai,
					UpnpResponse ur, String msg) {
				if (listener != null) listener.onEvent(DMCEvent.PLAY, false);
			}
		});
	}

	public void seek(Device device, int pos) {
		final Service avt = device.findService(AV_TRANSPORT_SERVICE);
		
		if (controlPoint == null)
			return;
		
		// The position in milliseconds becomes an HH:MM:SS target with fractions dropped, e.g.
		// 125000 becomes 00:02:05.
		String seekTarget = TextHelper.formatDuration(pos);
		// A successful seek leaves playing unchanged.
		controlPoint.execute(new Seek(avt, seekTarget) {
			@Override
			public void success(ActionInvocation ai) {
				super.success(ai);
				if (listener != null) listener.onEvent(DMCEvent.SEEK, true);
			}

			@Override
			public void failure(ActionInvocation ai,
					UpnpResponse ur, String msg) {
				if (listener != null) listener.onEvent(DMCEvent.SEEK, false);
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setPlaying(boolean p) {
		this.playing = p;
	}
	
	/**
	 * The answer arrives as a START event; nothing here sends Play, so playback is started by a
	 * separate play call.
	 */
	public void loadMedia(Device device, String url, int id, String title, int time) {
		setAvTransportUri(device, url, id, title, time);
	}

	public void stop(Device device) {
		final Service avt = device.findService(AV_TRANSPORT_SERVICE);
		
		if (avt == null)
			return;
		if (controlPoint == null)
			return;
		
		controlPoint.execute(new Stop(avt) {
			@Override
			public void success(ActionInvocation ai) {
				playing = false;
				if (listener != null) listener.onEvent(DMCEvent.STOP, true);
			}

			@Override
			public void failure(ActionInvocation ai,
					UpnpResponse ur, String msg) {
				if (listener != null) listener.onEvent(DMCEvent.STOP, false);
			}
		});
	}
	
	/**
	 * Turns the reply's track duration and relative time into milliseconds and reports them as
	 * (duration, position); e.g. 00:03:00 and 00:01:30 give 180000 and 90000. A failed poll
	 * produces no listener call.
	 */
	private class GetPositionInfoCallback extends GetPositionInfo {
		
		public GetPositionInfoCallback(Service service) {
			super(service);
		}

		@Override
		public void received(ActionInvocation invocation, PositionInfo positionInfo) {
	        int duration = TextHelper.timeToMillis(positionInfo.getTrackDuration());
	        int elapse = TextHelper.timeToMillis(positionInfo.getRelTime());
	        if (listener != null)
	        	listener.onPositionChanged(duration, elapse);
		}

		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		}

	}

	/**
	 * Reports only a non-null current transport state; a failed poll produces no listener call.
	 */
	private class GetTransportInfoCallback extends GetTransportInfo {
		
		public GetTransportInfoCallback(Service service) {
			super(service);
		}

		@Override
		public void received(ActionInvocation invocation, TransportInfo transportInfo) {
	        TransportState transportState = transportInfo.getCurrentTransportState();
	        if (transportState != null && listener != null)
	        	listener.onTransportStateChanged(transportState);
		}
		
		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		}

	}

}
