package RenmeMex.CallerID;

public class inputnumerico {
}
