/*
 * Stand-in for the platform's message tree (no registry serves the platform): a named node with an
 * optional value and ordered children. The *Base accessors take a child's name exactly; the others
 * match it without regard to case. toString() gives a text form that HiETFFactory.createETF(String)
 * parses back into the same tree.
 */
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
	private static final String SPECIAL = "\\={},";

	private final String _name;
	private String _value;
	private final ArrayList<HiETF> _children = new ArrayList<HiETF>();

	protected HiETF(String name) {
		_name = name;
	}

	/** Makes a child node of this tree's own kind. */
	protected HiETF newNode(String name) {
		return new HiETF(name);
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}

	public List<HiETF> getChildNodes() {
		return _children;
	}

	public String getChildValueBase(String name) {
		return valueOf(find(name, false));
	}

	public void setChildValueBase(String name, String value) {
		set(find(name, false), name, value);
	}

	public String getChildValue(String name) {
		return valueOf(find(name, true));
	}

	public void setChildValue(String name, String value) {
		set(find(name, true), name, value);
	}

	public HiETF getChildNode(String name) {
		return find(name, true);
	}

	public void removeChildNode(String name) {
		_children.remove(find(name, true));
	}

	private HiETF find(String name, boolean ignoreCase) {
		for (HiETF child : _children) {
			if (ignoreCase ? child._name.equalsIgnoreCase(name) : child._name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	private static String valueOf(HiETF node) {
		return node == null ? null : node._value;
	}

	/** A set makes the child a leaf holding the value, appending it when there is none. */
	private void set(HiETF child, String name, String value) {
		if (child == null) {
			child = newNode(name);
			_children.add(child);
		}
		child._children.clear();
		child._value = value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		escape(sb, _name);
		if (_value != null) {
			sb.append('=');
			escape(sb, _value);
		}
		if (!_children.isEmpty()) {
			sb.append('{');
			for (int i = 0; i < _children.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				_children.get(i).write(sb);
			}
			sb.append('}');
		}
	}

	private static void escape(StringBuilder sb, String text) {
		for (char c : text.toCharArray()) {
			if (SPECIAL.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
	}

	/** Reads this node's value and children from the text form, from pos[0] on. */
	void read(String text, int[] pos) {
		if (at(text, pos, '=')) {
			pos[0]++;
			_value = token(text, pos);
		}
		if (at(text, pos, '{')) {
			do {
				pos[0]++;
				HiETF child = newNode(token(text, pos));
				_children.add(child);
				child.read(text, pos);
			} while (at(text, pos, ','));
			if (!at(text, pos, '}')) {
				throw new IllegalArgumentException("not a message tree text: " + text);
			}
			pos[0]++;
		}
	}

	private static boolean at(String text, int[] pos, char c) {
		return pos[0] < text.length() && text.charAt(pos[0]) == c;
	}

	static String token(String text, int[] pos) {
		StringBuilder sb = new StringBuilder();
		while (pos[0] < text.length()) {
			char c = text.charAt(pos[0]);
			if (c == '\\' && pos[0] + 1 < text.length()) {
				c = text.charAt(++pos[0]);
			} else if (SPECIAL.indexOf(c) >= 0) {
				break;
			}
			sb.append(c);
			pos[0]++;
		}
		return sb.toString();
	}
}
