/*
 * Maps one task record from XML with the Simple XML framework: the root is non-strict, so unknown
 * elements are skipped, and every element is optional, so absent ones keep Java defaults (0,
 * false, null) or the field initialisers. Plain values bind straight to public fields. Time
 * windows and coordinates go through nested types whose annotated getter/setter pairs convert
 * between the XML text and numeric fields. Deserialisation calls the setters and serialisation
 * calls the getters, so each pair must stay a matching round trip.
 */
package aconnect.lw.data.model;

import aconnect.lw.utils.Const;
import aconnect.lw.utils.TimeUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TaskXDat {

	@Element(name = "CarMax", required = false)
	public double carMax;
	@Element(name = "CarMin", required = false)
	public double carMin;
	@Element(name = "pickup_mass", required = false)
	public double pickupMass;
	@Element(name = "pickup_volum", required = false)
	public double pickupVolume;
	@Element(name = "Category", required = false)
	public int category;
	@Element(name = "caption", required = false)
	public String caption;
	@Element(name = "client", required = false)
	public String client;
	@Element(name = "CustId", required = false)
	public String custId;
	@Element(name = "def_len", required = false)
	public int defLen;
	@Element(name = "distance", required = false)
	public int distance;
	@Element(name = "link_task_id", required = false)
	public String linkTaskId;
	@Element(name = "mass", required = false)
	public double mass;
	@Element(name = "mb_blocked", required = false)
	public int mbBlocked;
	@Element(name = "Precedence", required = false)
	public int precedence;
	@Element(name = "start_stock", required = false)
	public boolean startStock;
	@Element(name = "stock_id", required = false)
	public int stockId;
	@Element(name = "pos", required = false)
	public int pos;
	@Element(name = "volum", required = false)
	public double volume;
	@Element(name = "wait", required = false)
	public int wait;
	@Element(name = "window", required = false)
	public WorkTime window;
	@Element(name = "fact_start", required = false)
	public WorkPoint factStart;
	@Element(name = "fact", required = false)
	public WorkTime fact;
	@Element(name = "fact_end", required = false)
	public WorkPoint factEnd;
	@Element(name = "prob_txt", required = false)
	public String taskProblem;
	@Element(name = "prob_cod", required = false)
	public String taskProblemCode;
	@Element(name = "comment", required = false)
	public String comment;
	@Element(name = "typ_id", required = false)
	public int typId;
	@Element(name = "extern_id", required = false)
	public String externId;
	@Element(name = "priority", required = false)
	public String priority;
	@Element(name = "contact_name", required = false)
	public String contactName;
	@Element(name = "phone", required = false)
	public String phone;
	@Element(name = "email", required = false)
	public String email;

	@Element(name = "only_own", required = false)
	public boolean onlyOwn;

	@Element(name = "address", required = false)
	public WorkAddress address;


	/**
	 * Its string fields start as empty strings, so a missing linked, _txt or _answer_txt element
	 * leaves "" rather than null; coord stays null when absent.
	 */
	@Root(strict = false)
	public static class WorkAddress {

		@Element(name = "linked", required = false)
		public String linked = "";
		@Element(name = "coord", required = false)
		public WorkPoint coord;
		@Element(name = "_txt", required = false)
		public String text = "";
		@Element(name = "_answer_txt", required = false)
		public String answerText = "";

	}

	/**
	 * Holds start and end as longs. Simple XML binds each element through the annotated
	 * setter/getter pair named after it, so the raw text never sits in a field.
	 */
	public static class WorkTime {

		public long start = 0; //Старт заказа
		public long end = 0; //Конец заказа

		/**
		 * Parses the element text with TimeUtils.getTimeFromString; an absent element leaves start
		 * at 0.
		 */
		@Element(name = "Start", required = false)
		public void setStart(String start) {
			this.start = TimeUtils.getTimeFromString(start);
		}

		/**
		 * Formats the stored long back through TimeUtils.getRestDate, so writing a parsed value
		 * yields the REST date form, not necessarily the original text.
		 */
		@Element(name = "Start", required = false)
		public String getStart() {
			return String.valueOf(TimeUtils.getRestDate(start));
		}


		/**
		 * Same conversion as Start, applied to end.
		 */
		@Element(name = "End", required = false)
		public void setEnd(String end) {
			this.end = TimeUtils.getTimeFromString(end);
		}

		@Element(name = "End", required = false)
		public String getEnd() {
			return String.valueOf(TimeUtils.getRestDate(end));
		}
	}

	/**
	 * Both coordinates start at Const.DEF_COORDINATE and stay there when no Point element is
	 * present.
	 */
	public static class WorkPoint {

		// координаты
		public double longitude = Const.DEF_COORDINATE;
		public double latitude = Const.DEF_COORDINATE;

		@Element(name = "Point", required = false)
		public void setElement(String point) {

			// The text must be "longitude;latitude", e.g. "37.6;55.7" gives longitude 37.6 and
			// latitude 55.7. Text without a ';' makes arCrd[1] throw
			// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
			String[] arCrd = point.split(";");
			this.longitude = Double.parseDouble(arCrd[0]);
			this.latitude = Double.parseDouble(arCrd[1]);
		}

		@Element(name = "Point", required = false)
		public String getElement() {
			// Only longitude is checked: when it equals -1000000, the fixed pair is written
			// whatever latitude holds.
			if (longitude == -1000000) {
				return "-1000000;-1000000";
			}
			// Joined with ';' so the setter can split it back into the same two values.
			return longitude + ";" + latitude;
		}
	}

}
