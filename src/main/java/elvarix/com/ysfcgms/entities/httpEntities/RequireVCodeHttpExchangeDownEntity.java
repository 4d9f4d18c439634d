package elvarix.com.ysfcgms.entities.httpEntities;

/**
 * Response to a verification code request; only success and error are read.
 */
public class RequireVCodeHttpExchangeDownEntity extends HttpExchangeEntityBase {
}
