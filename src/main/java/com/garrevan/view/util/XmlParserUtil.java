/*
 * Turns a DOM tree of listeners, dvid relations, conditions and actions into Listener, DvidInfo,
 * Condition and BaseAction objects. readListeners, readListener and readRelation each handle their
 * own element kind and pass its children to readConditions. That method groups plain action
 * elements and if/elseIf/else branches into Condition trees. Each action element is built by
 * reflection from its tag name through loadClassByName, and readAction recurses back into
 * readConditions and readCallback for nested content. The optional param list is passed through
 * every call and collects selected actions as they are built.
 */
package com.garrevan.view.util;

import com.garrevan.base.util.Log;
import com.garrevan.view.action.AppointAction;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.DatabaseOperAction;
import com.garrevan.view.action.HttpRequestAction;
import com.garrevan.view.action.SendAction;
import com.garrevan.view.action.SendIRAction;
import com.garrevan.view.action.TaskAction;
import com.garrevan.view.action.TimerAction;
import com.garrevan.view.action.WeatherAction;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.domain.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析xml工具类
 */
public class XmlParserUtil {
    public static final String TAG = "XmlParserUtil";
    
    /**
     * 加载某个类（通过反射加载）
     * @param packageName
     * @param className
     * @param postfix
     * @return
     */
    public static Class<?> loadClassByName(String packageName, String className, String postfix) {
        // The first letter is upper-cased and the postfix appended: "send" with postfix "Action"
        // in package com.garrevan.view.action gives com.garrevan.view.action.SendAction.
        StringBuilder classNameStrBuff = new StringBuilder(className);
        classNameStrBuff.replace(0, 1, String.valueOf(classNameStrBuff.charAt(0)).toUpperCase(Locale.getDefault()));
        classNameStrBuff.append(postfix);
        className = classNameStrBuff.toString();
        
        Class<?> clazz = null;
        try {
            // A missing class is logged and null is returned, so an unknown tag produces no object
            // instead of an exception.
            clazz = Class.forName(packageName + "." + className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, className+"在"+packageName+"下未找到");
        }
        
        return clazz;
    }
    
    /**
     * 读取条件
     * @param element
     * @param param 如果不为null，会把所有action加入进去
     * @return
     */
    public static Condition readConditions(Node element, List<BaseAction> param) {
        // Consecutive action elements are collected into one unnamed Condition, and an if, elseIf
        // or else element ends that run. sole stays true only when no new action group has been
        // started since the last branch element.
        NodeList elements = element.getChildNodes();
        ArrayList<Condition> conditions = null;
        Condition condition = null;
        boolean sole = true; //是否唯一
        
        for(int i=0; i < elements.getLength(); ++i) {
            Node node = elements.item(i);
            
            if(node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            String nodeName = node.getNodeName();
            
            if(nodeName.equals("if") || nodeName.equals("elseIf") || nodeName.equals("else")) { //解析
                NamedNodeMap nodeMap = node.getAttributes();
                // The branch's children are parsed recursively, and the result is tagged with the
                // element name and its condition attribute; a branch whose content parses to null
                // still adds null to the list.
                Condition temp = readConditions(node, param);
                if(temp != null) {
                    temp.setType(node.getNodeName());
                }
                if(nodeMap != null) {
                    Node conditionNode = nodeMap.getNamedItem("condition");
                    if(conditionNode != null && temp != null) {
                        temp.setCondition(conditionNode.getNodeValue());
                    }
                    
                    sole = true;
                }
                
                if(conditions == null) {
                    conditions = new ArrayList<Condition>();
                }

                conditions.add(temp);
                // Resetting the running group makes actions that follow a branch form a separate
                // Condition instead of joining the group before it.
                condition = null;
            } else if(nodeName.equals("callback")) { //忽略，callback由readCallback读取
            } else { //action
                if(condition == null) {
                    condition = new Condition();
                    if(conditions == null) {
                        conditions = new ArrayList<Condition>();
                    }
                    conditions.add(condition);
                    sole = false;
                }
                
                BaseAction action = readAction(node, param);
                if(action != null) {
                    condition.addAction(action);
                }
            }
        }
        
        if(conditions == null || conditions.size() == 0) { //没有条件
            return null;
        }
        
        // Trace: a lone <if condition="x"> returns that branch's Condition directly; an if
        // followed by an else gives a wrapper holding both branches; two bare actions give a
        // wrapper holding one unnamed group, since sole is false.
        if(conditions.size() == 1 && sole) { //只有一个if
            return conditions.get(0);
        }
        
        if(conditions.size() > 0) { //有多个if
            Condition term = new Condition();
            term.setConditions(conditions);
            return term;
        }
        
        return null;
    }
    
    /**
     * 读取动作
     * @param element
     * @param param 如果不为null，会把所有action加入进去
     * @return
     */
    private static BaseAction readAction(Node element, List<BaseAction> param) {
        NamedNodeMap nodeMap = element.getAttributes();
        // The tag name picks the class, e.g. "timer" loads TimerAction; a missing class, a failed
        // instantiation or a class that is not a BaseAction all lead to null, and the element is
        // dropped.
        Class<?> clazz = loadClassByName("com.garrevan.view.action", element.getNodeName(), "Action");
        
        BaseAction action = null;
        if(clazz != null) {
            try {
                action = (BaseAction)clazz.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
                
        if(action == null) {
            return null;
        }
        
        // The casts below rely on the tag-to-class naming. Nested content is read before an action
        // is added to param, so actions found inside an element come earlier in param than the
        // element's own action.
        if(element.getNodeName().equals("send")) {
            SendAction sendAction = (SendAction)action;
            Condition condition = readConditions(element, param);
            sendAction.setCondition(condition);
        } else if(element.getNodeName().equals("sendIR")) {
        	SendIRAction sendIRAction = (SendIRAction)action;
            Condition condition = readConditions(element, param);
            sendIRAction.setCondition(condition);	
        } else if(element.getNodeName().equals("timer")) {
            TimerAction timerAction = (TimerAction)action;
            timerAction.setCondition(readConditions(element, param));
            timerAction.setEndCondition(readCallback(element, param));
            // Timer, task, httpRequest, databaseOper, weather, var and appoint actions are added
            // to param; send and sendIR actions are not.
            if(param != null) {
                param.add(timerAction);
            }
        } else if(element.getNodeName().equals("task")) {
            TaskAction taskAction = (TaskAction) action;
            taskAction.setCondition(readConditions(element, param));
            taskAction.setEndCondition(readCallback(element, param));
            if(param != null) {
                param.add(taskAction);
            }
        } else if(element.getNodeName().equals("httpRequest")) {
            HttpRequestAction httpRequestAction = (HttpRequestAction)action;
            httpRequestAction.setCallbackCondition(readCallback(element, param));
            if(param != null) {
                param.add(httpRequestAction);
            }
        } else if(element.getNodeName().equals("databaseOper")) {
            DatabaseOperAction databaseOperAction = (DatabaseOperAction)action;
            databaseOperAction.setCallbackCondition(readCallback(element, param));
            if(param != null) {
                param.add(databaseOperAction);
            }
        } else if(element.getNodeName().equals("weather")) {
            WeatherAction webAction = (WeatherAction)action;
            webAction.setCallback(readCallback(element, param));
            if(param != null) {
                param.add(webAction);
            }
        } else if(element.getNodeName().equals("var")) {
            if(param != null) {
                param.add(action);
            }
        } else if(element.getNodeName().equals("appoint")) {
            AppointAction appointAction = (AppointAction)action;
            // appoint takes its condition from its callback child rather than from its direct
            // children.
            appointAction.setCondition(readCallback(element, param));
            if(param != null) {
                param.add(appointAction);
            }
        }
        
        // Attributes are copied after nested content has been read; every attribute name and value
        // is passed to setAttribute as a string.
        for(int i = 0; i < nodeMap.getLength(); ++i) { //把所有属性都放入
            Node attribute = nodeMap.item(i);
            action.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        
        return action;
    }
    
    private static Condition readCallback(Node element, List<BaseAction> param) {
        // Only the first callback child element is parsed; later ones are ignored, and null is
        // returned when there is none.
        NodeList childs = element.getChildNodes();
        for(int i = 0; i < childs.getLength(); ++i) {
            Node callback = childs.item(i);
            if(callback.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            if(callback.getNodeName().equals("callback")) {
                return readConditions(callback, param);
            }
        }
        
        return null;
    }
    
    /**
     * 读取dvid关联
     * @param element
     * @param container
     * @param param
     * @return
     */
    public static Map<String, DvidInfo> readRelation(Node element, XmlContainer container, List<BaseAction> param) {
        // Stays null until the first dvid element is found, so an element without dvid children
        // yields null rather than an empty map.
        Map<String, DvidInfo> relationVar = null;
        NodeList childs = element.getChildNodes();
        for(int i = 0; i < childs.getLength(); ++i) {
            Node dvid = childs.item(i);
            if(dvid.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            if(dvid.getNodeName().equals("dvid")) {
                NamedNodeMap nodeMap = dvid.getAttributes();
                if(nodeMap == null) {
                    continue;
                }
                
                DvidInfo dvidInfo = new DvidInfo();
                for(int j = 0; j < nodeMap.getLength(); ++j) { //把所有属性放入
                    Node dvidNode = nodeMap.item(j);
                    dvidInfo.setAttribute(dvidNode.getNodeName(), dvidNode.getNodeValue());
                }
                
                dvidInfo.setCondition(readConditions(dvid, param));
                dvidInfo.setXmlContainer(container);
                if(relationVar == null) {
                    relationVar = new HashMap<String, DvidInfo>();
                }
                
                // Keyed by the dvid value taken from the attributes; a later dvid element with the
                // same value replaces the earlier one.
                relationVar.put(dvidInfo.getDvid(), dvidInfo);
            }
        }
        
        return relationVar;
    }
    
    /**
     * 为事件绑定触发条件
     * @param element
     * @param param
     * @return
     */
    public static ArrayList<Listener> readListeners(Node element, List<BaseAction> param) {
        NodeList childs = element.getChildNodes();
        
        ArrayList<Listener> listeners = new ArrayList<Listener>();
        for(int i = 0; i < childs.getLength(); ++i) {
            Node listener = childs.item(i);
            if(listener.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            if(listener.getNodeName().equals("listener")) {
                NamedNodeMap nodeMap = listener.getAttributes();
                
                Listener temp = new Listener();
                // A listener with no attributes defaults to a click listener; otherwise its type
                // comes from the type attribute, and bind is optional.
                if(nodeMap == null || nodeMap.getLength() == 0) { //默认单击事件
                    temp.setType("click");
                } else {                    
                    Node typeNode = nodeMap.getNamedItem("type");
                    temp.setType(typeNode.getNodeValue());
                    Node bindNode = nodeMap.getNamedItem("bind");
                    if(bindNode != null) {
                        temp.setBind(bindNode.getNodeValue());
                    }
                }
                temp.setCondition(readConditions(listener, param));
                listeners.add(temp);
            }
        }
        
        // When there are no listener children the result is null rather than an empty list.
        if(listeners.size() == 0) {
            return null;
        }
        
        return listeners;
    }
    
    /**
     * 为事件绑定触发条件
     * @param element
     * @param param
     * @return
     */
    public static Listener readListener(Node element, List<BaseAction> param) {
        // Unlike readListeners, this takes the listener element itself and returns null for any
        // other node.
        if(element.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        
        if(element.getNodeName().equals("listener")) {
            NamedNodeMap nodeMap = element.getAttributes();
            
            Listener listener = new Listener();
            
            if(nodeMap == null || nodeMap.getLength() == 0) { //默认单击事件
                listener.setType("click");
            } else {                    
                Node typeNode = nodeMap.getNamedItem("type");
                listener.setType(typeNode.getNodeValue());
                Node bindNode = nodeMap.getNamedItem("bind");
                if(bindNode != null) {
                    listener.setBind(bindNode.getNodeValue());
                }
            }
            
            listener.setCondition(readConditions(element, param));
            return listener;
        }
        
        return null;
    }
}
