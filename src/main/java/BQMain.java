/*
 * Parses the xcode program named by the first argument, loads the libraries it imports, assigns
 * ids and turns its root into a CodeElement tree whose makeAction gives the XAction to run. With
 * four or five arguments, that action is glued between an Input read from the source data file and
 * an Output for the view file; five arguments also give Input a type file. Type inference then
 * runs, and only its exception message is printed. The second argument picks forward (0) or
 * backward (any other integer) execution. Init.init must come first because every later step uses
 * its shared tables.
 */
import bix.CodeElement;
import bix.Init;
import bix.Input;
import bix.Output;
import bix.Util;
import bix.XAction;

import java.io.IOException;

import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.JDOMException;
import org.selteRo.input.SAXBuilder;

public class BQMain {
      public static void main(String[] args) {
    		Init.init();    
    		// Only 2, 4 or 5 arguments are accepted; 3 falls through to the usage text.
    		if((args.length != 2) &&(args.length != 4) && (args.length != 5))
    		{
        			System.out.println("Usage: 1) codefile "
        					+ "[0|1], 2) codefile "
					+ "[0|1] srcdatafile  viewdatafile, 3) codefile "
					+ "[0|1] srcdatafile srctypefile viewdatafile");
        			return;
    		}
        SAXBuilder codebuilder = new SAXBuilder();
        Document codedoc = null;
        try {
            codedoc = codebuilder.build(args[0]);
        } catch (JDOMException e) {
            System.out.println("\n not well-formed.");
            System.out.println(e.getMessage());
            return;
        } catch (IOException e) {
            System.out.println(e);
            return;
        }

        CodeElement.importlibrary(codedoc);
        Element root = codedoc.getRootElement();
        Util.makeCodeId(root);
        // Copies the type id counter as it stands once the code tree has been given its ids.
        Init.numofidinval = Init.typeId;
        CodeElement elmcode = CodeElement.cast(root);
        
        XAction action = elmcode.makeAction();
        if(args.length == 4){
       		Input in = new Input(args[2]);
       		Output out = new Output(args[3]);
       		action = Util.glue(in, action, out);
        }
        if(args.length == 5){
           		Input in = new Input(args[2]);
           		in.setTyDoc(args[3]);
           		Output out = new Output(args[4]);
           		action = Util.glue(in, action, out);
        }
        // A failure in type inference is printed and execution still goes on.
        try{
        		action.typeinf(null);
        }catch(Exception e){
        		System.out.println(e.getMessage());
        }
        // parseInt throws NumberFormatException when the second argument is not an integer.
        if(Integer.parseInt(args[1]) ==0){
       		Init.direction = 0;
        action.tranForward(null);
        System.out.println("\nForward execution is over. \n");
        }else {
       			Init.direction = 1;
        action.tranBackward(null,null);
        System.out.println("\nBackward execution is over. \n");
        Init.symboltable.length();
        }
    }    
}
