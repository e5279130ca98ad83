/*
 * Orders the three scan views (access points, SSID networks and channels) by a SortBy choice. Each
 * sort method switches on the choice, builds the matching comparator, sorts the caller's list in
 * place with Collections.sort and returns that same list. Up comparators order ascending and Down
 * ones swap the operands; text keys compare ignoring case and numeric keys by subtraction. Media
 * comparators rank by band first and fall back to a per-type key within a band.
 */
package com.privotix.android.devoa.util;

import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.SortBy;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.WiFiChannel;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.WiFiSSID;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Band;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortingComparator {
	/**
	 * Orders by the display SSID ignoring case, so "home" and "Home" compare equal and keep their
	 * prior relative order under the stable sort.
	 */
	public static class APSSIDUpComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg0.getAPSSID4Display().compareToIgnoreCase(
					arg1.getAPSSID4Display());
		}
	}

	/**
	 * Swapping arg0 and arg1 reverses the ascending order without a separate reversal pass.
	 */
	public static class APSSIDDownComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg1.getAPSSID4Display().compareToIgnoreCase(
					arg0.getAPSSID4Display());
		}
	}

	public static class NETSSIDUpComparator implements Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0, final WiFiSSID arg1) {
			return arg0.SSID.compareToIgnoreCase(arg1.SSID);
		}
	}

	public static class NETSSIDDownComparator implements Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0, final WiFiSSID arg1) {
			return arg1.SSID.compareToIgnoreCase(arg0.SSID);
		}
	}

	/**
	 * Subtraction gives the sign directly: channels 1 and 11 yield -10, so 1 comes first.
	 */
	public static class CHUpComparator implements Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0, final WiFiChannel arg1) {
			return arg0.CH - arg1.CH;
		}
	}

	public static class CHDownComparator implements Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0, final WiFiChannel arg1) {
			return arg1.CH - arg0.CH;
		}
	}

	public static class APCHUpComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg0.channel - arg1.channel;
		}
	}

	public static class APCHDownComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg1.channel - arg0.channel;
		}
	}

	/**
	 * Signal values compare as raw ints: with -40 and -70, -40 minus -70 is 30, so -70 sorts first
	 * in ascending order.
	 */
	public static class APSignalUpComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg0.signal - arg1.signal;
		}
	}

	public static class APSignalDownComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg1.signal - arg0.signal;
		}
	}

	public static class APMACUpComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg0.BSSID.compareToIgnoreCase(arg1.BSSID);
		}
	}

	public static class APMACDownComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			return arg1.BSSID.compareToIgnoreCase(arg0.BSSID);
		}
	}

	/**
	 * Bands rank 2.4GHz, then 5GHz, then any other band value; within one band, channels ascend.
	 * For example a 5GHz channel 36 AP against a 2.4GHz channel 6 AP returns 1, so the 2.4GHz one
	 * comes first.
	 */
	public static class APMediaUpComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			// The -1 default is what remains when arg0 is 5GHz and arg1 is in a band other than
			// 2.4GHz, placing arg0 first.
			int ret = -1;
			if (arg0.band == arg1.band) {
				ret = arg0.channel - arg1.channel;
			} else {
				if (arg0.band == WiFi_Band.Frq_2_4GHz)
					ret = -1;
				else if (arg0.band == WiFi_Band.Frq_5GHz) {
					if (arg1.band == WiFi_Band.Frq_2_4GHz)
						ret = 1;
				} else
					ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Reverses only the band ranking, to other bands, then 5GHz, then 2.4GHz; entries in the same
	 * band still go by ascending channel, as in the Up version.
	 */
	public static class APMediaDownComparator implements Comparator<WiFiAP> {
		public int compare(final WiFiAP arg0, final WiFiAP arg1) {
			int ret = -1;
			if (arg0.band == arg1.band) {
				ret = arg0.channel - arg1.channel;
			} else {
				// The tests here are on arg1: when bands differ, a 2.4GHz arg1 goes after arg0,
				// and an arg1 outside 2.4GHz and 5GHz goes before it.
				if (arg1.band == WiFi_Band.Frq_2_4GHz)
					ret = -1;
				else if (arg1.band == WiFi_Band.Frq_5GHz) {
					if (arg0.band == WiFi_Band.Frq_2_4GHz)
						ret = 1;
				} else
					ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Orders networks by their numAP count.
	 */
	public static class NETNumAPUpComparator implements
			Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0,
				final WiFiSSID arg1) {
			return arg0.numAP - arg1.numAP;
		}
	}

	public static class NETNumAPDownComparator implements
			Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0,
				final WiFiSSID arg1) {
			return arg1.numAP - arg0.numAP;
		}
	}

	/**
	 * Each network ranks by its maxSignal field.
	 */
	public static class NETSignalUpComparator implements Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0, final WiFiSSID arg1) {
			return arg0.maxSignal - arg1.maxSignal;
		}
	}

	public static class NETSignalDownComparator implements
			Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0, final WiFiSSID arg1) {
			return arg1.maxSignal - arg0.maxSignal;
		}
	}

	/**
	 * Same band ranking as APMediaUpComparator, but ties within a band are broken by SSID ignoring
	 * case instead of channel.
	 */
	public static class NETMediaUpComparator implements Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0, final WiFiSSID arg1) {
			int ret = -1;
			if (arg0.band == arg1.band) {
				ret = arg0.SSID.compareToIgnoreCase(arg1.SSID);
			} else {
				if (arg0.band == WiFi_Band.Frq_2_4GHz)
					ret = -1;
				else if (arg0.band == WiFi_Band.Frq_5GHz) {
					if (arg1.band == WiFi_Band.Frq_2_4GHz)
						ret = 1;
				} else
					ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Uses the band order of APMediaDownComparator, with same-band ties still by ascending SSID.
	 */
	public static class NETMediaDownComparator implements
			Comparator<WiFiSSID> {
		public int compare(final WiFiSSID arg0, final WiFiSSID arg1) {
			int ret = -1;
			if (arg0.band == arg1.band) {
				ret = arg0.SSID.compareToIgnoreCase(arg1.SSID);
			} else {
				if (arg1.band == WiFi_Band.Frq_2_4GHz)
					ret = -1;
				else if (arg1.band == WiFi_Band.Frq_5GHz) {
					if (arg0.band == WiFi_Band.Frq_2_4GHz)
						ret = 1;
				} else
					ret = 1;
			}

			return ret;
		}
	}

	public static class CHNumAPUpComparator implements
			Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0,
				final WiFiChannel arg1) {
			return arg0.numAP - arg1.numAP;
		}
	}

	public static class CHNumAPDownComparator implements
			Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0,
				final WiFiChannel arg1) {
			return arg1.numAP - arg0.numAP;
		}
	}

	public static class CHSignalUpComparator implements
			Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0,
				final WiFiChannel arg1) {
			return arg0.maxSignal - arg1.maxSignal;
		}
	}

	public static class CHSignalDownComparator implements
			Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0,
				final WiFiChannel arg1) {
			return arg1.maxSignal - arg0.maxSignal;
		}
	}

	/**
	 * Channel version of the media ordering: band rank first, then ascending CH within a band.
	 */
	public static class CHMediaUpComparator implements
			Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0,
				final WiFiChannel arg1) {
			int ret = -1;
			if (arg0.band == arg1.band) {
				ret = arg0.CH - arg1.CH;
			} else {
				if (arg0.band == WiFi_Band.Frq_2_4GHz)
					ret = -1;
				else if (arg0.band == WiFi_Band.Frq_5GHz) {
					if (arg1.band == WiFi_Band.Frq_2_4GHz)
						ret = 1;
				} else
					ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Band rank is reversed as in the other Down media comparators; CH within a band still
	 * ascends.
	 */
	public static class CHMediaDownComparator implements
			Comparator<WiFiChannel> {
		public int compare(final WiFiChannel arg0,
				final WiFiChannel arg1) {
			int ret = -1;
			if (arg0.band == arg1.band) {
				ret = arg0.CH - arg1.CH;
			} else {
				if (arg1.band == WiFi_Band.Frq_2_4GHz)
					ret = -1;
				else if (arg1.band == WiFi_Band.Frq_5GHz) {
					if (arg0.band == WiFi_Band.Frq_2_4GHz)
						ret = 1;
				} else
					ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Sorts apList itself, so the returned reference is the caller's list and any other holder of
	 * it sees the new order. A null APSorting throws NullPointerException from the enum switch.
	 */
	public static List<WiFiAP> sortAP(final List<WiFiAP> apList,
			final SortBy APSorting) {
		switch (APSorting) {
		case SSID_UP:
			Collections.sort(apList, new APSSIDUpComparator());
			break;
		case SSID_DOWN:
			Collections.sort(apList, new APSSIDDownComparator());
			break;
		case CH_UP:
			Collections.sort(apList, new APCHUpComparator());
			break;
		case CH_DOWN:
			Collections.sort(apList, new APCHDownComparator());
			break;
		case SIGNAL_UP:
			Collections.sort(apList, new APSignalUpComparator());
			break;
		case SIGNAL_DOWN:
			Collections.sort(apList, new APSignalDownComparator());
			break;
		case MEDIA_UP:
			Collections.sort(apList, new APMediaUpComparator());
			break;
		case MEDIA_DOWN:
			Collections.sort(apList, new APMediaDownComparator());
			break;
		// MAC_UP shares its body with default, so any SortBy value without its own case here, such
		// as NUM_AP_UP, sorts by BSSID ascending.
		case MAC_UP:
		default:
			Collections.sort(apList, new APMACUpComparator());
			break;
		// Case order does not matter in a switch; MAC_DOWN placed after default still matches only
		// MAC_DOWN.
		case MAC_DOWN:
			Collections.sort(apList, new APMACDownComparator());
			break;
		}
		return apList;
	}

	/**
	 * Unmatched choices, including CH_UP or MAC_UP, fall back to ascending SSID.
	 */
	public static List<WiFiSSID> sortSSID(
			final List<WiFiSSID> WiFiSSIDList, final SortBy SSIDSorting) {
		switch (SSIDSorting) {
		case SSID_UP:
		default:
			Collections.sort(WiFiSSIDList, new NETSSIDUpComparator());
			break;
		case SSID_DOWN:
			Collections.sort(WiFiSSIDList, new NETSSIDDownComparator());
			break;
		case NUM_AP_UP:
			Collections.sort(WiFiSSIDList, new NETNumAPUpComparator());
			break;
		case NUM_AP_DOWN:
			Collections.sort(WiFiSSIDList, new NETNumAPDownComparator());
			break;
		case SIGNAL_UP:
			Collections.sort(WiFiSSIDList, new NETSignalUpComparator());
			break;
		case SIGNAL_DOWN:
			Collections.sort(WiFiSSIDList, new NETSignalDownComparator());
			break;
		case MEDIA_UP:
			Collections.sort(WiFiSSIDList, new NETMediaUpComparator());
			break;
		case MEDIA_DOWN:
			Collections.sort(WiFiSSIDList, new NETMediaDownComparator());
			break;
		}

		return WiFiSSIDList;
	}

	/**
	 * Unmatched choices such as SSID_UP or MAC_UP fall back to ascending channel number; like the
	 * other sorts it works in place and returns the same list.
	 */
	public static List<WiFiChannel> sortChannel(
			final List<WiFiChannel> WiFiCHList, final SortBy CHSorting) {
		switch (CHSorting) {
		case CH_UP:
		default:
			Collections.sort(WiFiCHList, new CHUpComparator());
			break;
		case CH_DOWN:
			Collections.sort(WiFiCHList, new CHDownComparator());
			break;
		case NUM_AP_UP:
			Collections.sort(WiFiCHList, new CHNumAPUpComparator());
			break;
		case NUM_AP_DOWN:
			Collections.sort(WiFiCHList, new CHNumAPDownComparator());
			break;
		case SIGNAL_UP:
			Collections.sort(WiFiCHList, new CHSignalUpComparator());
			break;
		case SIGNAL_DOWN:
			Collections.sort(WiFiCHList, new CHSignalDownComparator());
			break;
		case MEDIA_UP:
			Collections.sort(WiFiCHList, new CHMediaUpComparator());
			break;
		case MEDIA_DOWN:
			Collections.sort(WiFiCHList, new CHMediaDownComparator());
			break;
		}

		return WiFiCHList;
	}

}
