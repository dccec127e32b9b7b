package com.garrevan.view.util;

import com.garrevan.base.domain.Device;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.widget.BaseView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Reads the values and expressions of a design: "$12" is the device's dvid 12 (the page's relation
 * value first, then the device status), "$name" a var of the page or else the value of the view so
 * named, "[key]" a field of the bound control's data. Expressions take + - * / % ( ) and
 * == != > < >= <= && || !.
 */
public class ParserUtil {
	private static final Pattern VAR = Pattern.compile("\\$\\{?([A-Za-z0-9_]+)\\}?");
	private static final Pattern FIELD = Pattern.compile("\\[([A-Za-z0-9_]+)\\]");

	public static String explainVariable(XmlContainer container, String text) {
		return explain(container, text, true);
	}

	/** Only the dvid references are read; names stay for the container that evaluates them. */
	public static String explainVariable2(XmlContainer container, String text) {
		return explain(container, text, false);
	}

	private static String explain(XmlContainer container, String text, boolean names) {
		if (text == null || container == null || text.indexOf('$') < 0) return text;
		Matcher m = VAR.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group(1);
			String v = null;
			if (key.matches("[0-9]+")) {
				v = dvidValue(container, key);
			} else if (names) {
				v = varValue(container, key);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String dvidValue(XmlContainer container, String dvid) {
		DvidInfo info = container.getDvidInfo(dvid);
		if (info != null && info.getValue() != null) return info.getValue();
		Device device = container.getDevice();
		if (device == null || device.getStatus() == null) return null;
		JSONObject as = device.getStatus().optJSONObject("as");
		return as == null || !as.has(dvid) ? null : as.optString(dvid);
	}

	private static String varValue(XmlContainer container, String name) {
		if (container.getDevice() != null) {
			String v = ViewGlobal.instance().getVar(name, container.getDevice().getId(), !container.isPageMode());
			if (v != null) return v;
		}
		BaseView view = container.findView(name);
		return view == null ? null : view.getValue();
	}

	/** Puts the fields of data in place of each "[key]" of text. */
	public static String replaceJsonField(JSONObject data, String text) {
		if (data == null || text == null) return text;
		Matcher m = FIELD.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = data.has(m.group(1)) ? data.optString(m.group(1)) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Explains the variables and computes the expression, kept to decimal places rounded by round
	 * ("up", "down", else half up). Text that is no arithmetic comes back explained only.
	 */
	public static String calcExpress(XmlContainer container, String express, int decimal, String round) {
		String text = explainVariable(container, express);
		if (text == null) return null;
		Object result;
		try {
			result = new Expr(text).parse();
		} catch (RuntimeException e) {
			return text;
		}
		if (!(result instanceof BigDecimal)) return text;
		RoundingMode mode = "up".equals(round) ? RoundingMode.UP
				: "down".equals(round) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
		return ((BigDecimal) result).setScale(decimal, mode).toPlainString();
	}

	/** A condition with no text is met; vars[0] names the control whose data fills "[key]". */
	public static boolean meetCondition(XmlContainer container, Condition condition, Object... vars) {
		if (condition == null || condition.getCondition() == null || condition.getCondition().trim().length() == 0) {
			return true;
		}
		String text = condition.getCondition();
		if (container != null && vars != null && vars.length > 0 && vars[0] instanceof String && text.contains("[")) {
			DataProvider control = container.findControl((String) vars[0]);
			if (control != null) text = replaceJsonField(control.getData(), text);
		}
		text = explainVariable(container, text);
		try {
			return truth(new Expr(text).parse());
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean truth(Object v) {
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof BigDecimal) return ((BigDecimal) v).signum() != 0;
		return v != null && !"".equals(v) && !"false".equals(v);
	}

	/** Recursive descent over one expression; operands are numbers, quoted or bare words. */
	private static class Expr {
		private final String s;
		private int p;

		Expr(String s) {
			this.s = s;
		}

		Object parse() {
			Object v = or();
			skip();
			if (p < s.length()) throw new IllegalArgumentException("Unexpected " + s.substring(p));
			return v;
		}

		private void skip() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		}

		private boolean eat(String op) {
			skip();
			if (s.startsWith(op, p)) {
				p += op.length();
				return true;
			}
			return false;
		}

		private Object or() {
			Object v = and();
			while (eat("||")) {
				Object r = and();
				v = truth(v) || truth(r);
			}
			return v;
		}

		private Object and() {
			Object v = compare();
			while (eat("&&")) {
				Object r = compare();
				v = truth(v) && truth(r);
			}
			return v;
		}

		private Object compare() {
			Object v = sum();
			String[] ops = {"==", "!=", ">=", "<=", ">", "<"};
			for (String op : ops) {
				if (eat(op)) {
					Object r = sum();
					int c;
					if (v instanceof BigDecimal && r instanceof BigDecimal) {
						c = ((BigDecimal) v).compareTo((BigDecimal) r);
					} else {
						c = String.valueOf(v).compareTo(String.valueOf(r));
					}
					switch (op) {
						case "==": return c == 0;
						case "!=": return c != 0;
						case ">=": return c >= 0;
						case "<=": return c <= 0;
						case ">": return c > 0;
						default: return c < 0;
					}
				}
			}
			return v;
		}

		private Object sum() {
			Object v = product();
			while (true) {
				if (eat("+")) v = num(v).add(num(product()));
				else if (eat("-")) v = num(v).subtract(num(product()));
				else return v;
			}
		}

		private Object product() {
			Object v = unary();
			while (true) {
				if (eat("*")) v = num(v).multiply(num(unary()));
				else if (eat("/")) v = num(v).divide(num(unary()), 10, RoundingMode.HALF_UP);
				else if (eat("%")) v = num(v).remainder(num(unary()));
				else return v;
			}
		}

		private Object unary() {
			if (eat("!") ) return !truth(unary());
			if (eat("-")) return num(unary()).negate();
			if (eat("(")) {
				Object v = or();
				if (!eat(")")) throw new IllegalArgumentException("Missing )");
				return v;
			}
			skip();
			int start = p;
			if (p < s.length() && (s.charAt(p) == '\'' || s.charAt(p) == '"')) {
				char q = s.charAt(p++);
				int end = s.indexOf(q, p);
				if (end < 0) throw new IllegalArgumentException("Missing quote");
				p = end + 1;
				return s.substring(start + 1, end);
			}
			while (p < s.length() && "+-*/%()=!<>&|' \"".indexOf(s.charAt(p)) < 0) p++;
			String word = s.substring(start, p);
			if (word.length() == 0) throw new IllegalArgumentException("Operand missing at " + start);
			try {
				return new BigDecimal(word);
			} catch (NumberFormatException e) {
				return "true".equals(word) ? Boolean.TRUE : "false".equals(word) ? Boolean.FALSE : word;
			}
		}

		private static BigDecimal num(Object v) {
			if (v instanceof BigDecimal) return (BigDecimal) v;
			throw new IllegalArgumentException("Not a number: " + v);
		}
	}
}
