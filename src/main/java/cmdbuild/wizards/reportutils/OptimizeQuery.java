/*
 * Rewrites a SQL query so that WHERE conditions on a joined "selectN" alias are appended to the
 * text of the LEFT join with that alias, leaving only the other conditions in WHERE. The
 * constructor first calls canOptimize to check whether any condition names an alias other than
 * select0. If one does, it cuts the query into select-from, join, where and order-by text,
 * tokenizes the where part on AND and the join part on LEFT, and groups the conditions by alias.
 * It then adds each group to its join token and puts the parts back together. getFastQuery returns
 * the stored result.
 */
package cmdbuild.wizards.reportutils;

import cmdbuild.utils.QueryTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OptimizeQuery
{

	/**
	 * Original SQL text as passed to the constructor; canOptimize reads it too, so it must be set
	 * before that call.
	 */
	String query;
	/**
	 * Set once in the constructor, either to the rewritten text or to query itself.
	 */
	String fastQuery;

	/**
	 * The rewrite path expects upper-case keywords and needs both "LEFT" and "ORDER" in the query,
	 * because the substring calls use their positions directly.
	 */
	public OptimizeQuery(String theQuery) {

        query = theQuery;
        System.out.println("try to Optimize query="+theQuery);
        System.out.println("can optimize???? "+canOptimize());
        if (canOptimize()) {

            String selectfrom="";

            if (query.indexOf("LEFT") != -1)
                selectfrom = query.substring(0, query.indexOf("LEFT"));
            else if (query.indexOf("WHERE") != -1)
                selectfrom = query.substring(0, query.indexOf("WHERE"));
            else
                selectfrom = query.substring(0, query.indexOf("ORDER"));

            String where = "";
            if (query.indexOf("WHERE") != -1)
                where = query.substring(query.indexOf("WHERE") + 6,query.indexOf("ORDER") );
            String orderby = query.substring(query.indexOf("ORDER"), query.length());

            QueryTokenizer qt = new QueryTokenizer(where, "AND",false);
            Vector whereV = qt.getTokens();

            //ora analizzo la join
            String join = "";
            if (query.indexOf("WHERE") != -1)
                join = query.substring(query.indexOf("LEFT"), query.indexOf("WHERE"));
            else
                join = query.substring(query.indexOf("LEFT"), query.indexOf("ORDER"));

            qt = new QueryTokenizer(join, "LEFT",true);
            Vector joinV = qt.getTokens();

            // groups the WHERE conditions by the "selectN" alias they refer to
            Hashtable aliasMapping = new Hashtable();
            Enumeration en = whereV.elements();
            String str = "";
            String line = "";
            String alias = "";
            StringBuffer buf = new StringBuffer();
            Vector vett =null;
            while (en.hasMoreElements()) {

                line = (String) en.nextElement();
                // Reads at most 10 characters from "select" and stops at a space or dot, so
                // "select12.Code = 3" gives the alias "select12". A condition without "select"
                // stays in WHERE with the "select0" ones.
                str = line.indexOf("select") != -1 ? line.substring(line.indexOf("select"), line.indexOf("select") + 10) : "select0";
                buf = new StringBuffer();
                for (int i = 0; i < str.length(); i++) {
                    if ( (str.charAt(i) != ' ') && (str.charAt(i) != '.'))
                        buf.append(str.charAt(i));
                    else
                        break;
                }
                alias = buf.toString();
                if (aliasMapping.containsKey(alias)) {
                    vett = (Vector) aliasMapping.get(alias);
                    vett.add(line);
                }
                else {
                    vett = new Vector();
                    vett.add(line);
                    aliasMapping.put(alias, vett);
                }

            }

            en = joinV.elements();
            int n=0;
            line ="";
            Enumeration eni = null;
            while (en.hasMoreElements()) {
            	//qui entro per ogni campo della join
                line = (String) en.nextElement();
                // Unlike the WHERE loop, this loop has no fallback: each join token is expected to
                // contain "select" with at least ten characters from there on. The first
                // occurrence gives the alias.
                str = line.substring(line.indexOf("select"), line.indexOf("select") + 10);
                buf = new StringBuffer();
                for (int i = 0; i < str.length(); i++) {
                    if ( (str.charAt(i) != ' ') && (str.charAt(i) != '.'))
                        buf.append(str.charAt(i));
                    else
                        break;
                }
                alias = buf.toString();

                // Conditions on a joined alias go onto the end of that join's text. For example, a
                // token ending "= select2.Id" with the condition "select2.b = 2" becomes "=
                // select2.Id AND select2.b = 2".
                if (!alias.equals("select0")) {
					vett = (Vector) aliasMapping.get(alias);
                	if (vett!=null){
                		eni = vett.elements();
                		while (eni.hasMoreElements()) {
                			line += " AND " + eni.nextElement();
                		}
                	}
                }
                // Overwrites the element at index n in place, so the vector keeps its size while
                // it is enumerated.
                joinV.setElementAt(line,n);
                n++;
            }

            en=joinV.elements();
            join="";
            // Joins the rewritten tokens with single spaces and puts no space before the first
            // one.
            while(en.hasMoreElements()){
            	if (join.length()>0)
            		join+= " "+en.nextElement();
            	else
            		join=(String)en.nextElement();
            }

            // Only select0 conditions and conditions without "select" remain for WHERE. If there
            // are none, where stays empty and no WHERE keyword is written.
            vett = (Vector) aliasMapping.get("select0");
            //se non esiste una where ha vett==null
            if (vett==null)
            	vett=new Vector();

            en=vett.elements();
            where="";
            while (en.hasMoreElements()){
            	if (where.length()>0)
            		where+=" AND "+en.nextElement();
            	else
            		where="WHERE "+en.nextElement();
            }

            // Parts are joined with single spaces, so an empty where leaves two spaces before the
            // order-by text.
            fastQuery = selectfrom + " " + join + " " + where + " "
                    + orderby;

		} else {
			// A query with no condition on a joined alias passes through unchanged.
			fastQuery=query;
		}

	}

	/**
	 * Returns true only when some WHERE condition containing "select" has an alias other than
	 * select0. Conditions without "select" are ignored here, and a query without WHERE gives an
	 * empty clause.
	 */
	private boolean canOptimize() {
    	boolean result=false;

    	String where ="";
    	if (query.indexOf("WHERE")!=-1)
    		where =	query.substring(query.indexOf("WHERE") + 6, query.indexOf("ORDER"));

        Hashtable noRepeat = new Hashtable();

        QueryTokenizer qt = new QueryTokenizer(where, "AND",false);
        Vector whereV = qt.getTokens();

        Enumeration en = whereV.elements();
        String str = "";
        String line = "";
        String alias = "";
        StringBuffer buf = new StringBuffer();
        while (en.hasMoreElements()) {
            line = (String) en.nextElement();
            if (line.indexOf("select")!=-1){
            str = line.substring(line.indexOf("select"), line.indexOf("select") + 10);
            buf = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                if ( (str.charAt(i) != ' ') && (str.charAt(i) != '.'))
                    buf.append(str.charAt(i));
                else
                    break;
            }
            alias = buf.toString();
            // The table is used as a set, so each alias is stored once however many conditions use
            // it.
            if (!noRepeat.containsKey(alias)) {
                noRepeat.put(alias, alias);
            }
            }
        }

        // optimizable when some condition refers to a joined alias
        en=noRepeat.elements();
        while (en.hasMoreElements()){
        	alias=(String)en.nextElement();
        	if (!alias.equals("select0")){
        		result=true;
        		break;
        	}
        }


		return result;
	}

	public String getFastQuery() {
        return fastQuery;
    }

}
