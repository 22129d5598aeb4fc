package br.com.ralnoTix.util.excecao;

import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeReferenciada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoViolacaoIntegridade;
import br.com.ralnoTix.excecao.excecaonegocio.ExcecaoNegocio;

import java.sql.BatchUpdateException;

import javax.faces.application.FacesMessage;
import javax.persistence.PersistenceException;

import org.hibernate.exception.GenericJDBCException;

/**
 * Implementação do tratamento de exceção para a RalnoTix.
 */
public class RalnoTixExcecaoHandler implements ExcecaoHandler {

	/**
	 * Created eagerly. It has no instance state, so a single instance serves every caller.
	 */
	private static RalnoTixExcecaoHandler INSTANCE = new RalnoTixExcecaoHandler();

	public static ExcecaoHandler getInstance() {
		return INSTANCE;
	}

	
	/**
	 * Converte a exceção de banco em exceção de negócio.
	 * 
	 * Violações de integridade e entidades referenciadas usam a mensagem externa,
	 * erros de batch update usam a mensagem extraída do banco; nesses casos não loga.
	 * Os demais erros são logados.
	 */
    @Override
    public void tratarExcecaoBO(ExcecaoBanco ex, Log logger) throws ExcecaoNegocio {
    	// For a null argument nothing is thrown and the call just returns.
    	if (ex != null) {
			if (ex instanceof ExcecaoBancoViolacaoIntegridade
					|| ex instanceof ExcecaoBancoEntidadeReferenciada) {

				throw new ExcecaoNegocio(
						ex.getMensagemExterna(), ex);
			} else if (ex.getCause() instanceof PersistenceException
					&& ex.getCause().getCause() instanceof GenericJDBCException
					&& ex.getCause().getCause().getCause() instanceof BatchUpdateException) {

				String msg = mensagemDoBanco(ex.getCause().getCause().getCause().getMessage());

				throw new ExcecaoNegocio(msg, ex);
			}

			// Only this generic case is logged; the two branches above throw before reaching it.
			logger.logarErro(ex);
			throw new ExcecaoNegocio(ex.getMessage(), ex);
		} 
    }    
    
    /**
     * Implementação de tratamento de exception para casos em que queremos que no nível view seja exibida uma mensagem para o usuário.
     * Insere a mensagem da Exception na FacesMessage do JSF, com a mensagem da causa como detalhe.
     * Exceções que não sejam de negócio são logadas.
     */
    @Override
    public void tratarExcecaoView(Exception ex, Log logger) {
    	try {
    		// Both branches show the message with the cause's message as detail. Only non-business
    		// exceptions are logged.
    		if (ex instanceof ExcecaoNegocio) {
    			MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getCause().getMessage());
    		} else {
    			MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getCause().getMessage());
    			logger.logarErro(ex);
    		}
    	} catch(Exception e) {
    		// Reached when the detail cannot be built, such as when there is no cause. The message
    		// then doubles as detail, and only a non-business exception is logged.
    		MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getMessage());
    		if (!(ex instanceof ExcecaoNegocio)) {
    			logger.logarErro(ex);
    		}
    	}
    }    
    
    /**
     * Método responsável pelo tratamento de exceções tanto na camada de view quanto a camada de serviço.
     * 
     * Se for Exceção de controle ExcecaoNegocio não loga e só exibe a mensagem,
     * caso seja outro tipo de erro, loga e exibe a mensagem para o usuario.
     */
    @Override
    public void tratarExcecao(Exception ex, Log logger) {
    	try {
    		if (ex instanceof ExcecaoBanco) {
    			if (ex instanceof ExcecaoBancoViolacaoIntegridade || ex instanceof ExcecaoBancoEntidadeReferenciada) {
    				// The external message is the summary and the technical message the detail,
    				// and nothing is logged.
    				MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ((ExcecaoBanco) ex).getMensagemExterna(), ex.getMessage());
    			} else if (ex.getCause() instanceof PersistenceException && ex.getCause().getCause() instanceof GenericJDBCException && ex.getCause().getCause().getCause() instanceof BatchUpdateException) {
    				String msg = mensagemDoBanco(ex.getCause().getCause().getCause().getMessage());
    				MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, msg, msg);
    			} else {
    				logger.logarErro(ex);
    				MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getMessage());
    			}
    		} else if (ex instanceof ExcecaoNegocio) {
    			// Business exceptions are shown but not logged.
    			MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getMessage());
    		} else {
    			MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getMessage());
    			logger.logarErro(ex);
    		}
    	} catch(Exception e) {
    		// Any failure while building the message falls back to the plain message, and the
    		// exception is always logged.
    		MsgUtil.updateMessage(FacesMessage.SEVERITY_ERROR, ex.getMessage(), ex.getMessage());
    		logger.logarErro(ex);
    	}
    }

    /**
     * Extrai a mensagem do banco de um erro de batch update: o texto logo após "%msg: <"
     * (7 caracteres) até length-2. Para "erro %msg: <Saldo insuficiente>." retorna
     * "Saldo insuficiente". Sem o marcador, retorna a mensagem inteira.
     */
    private static String mensagemDoBanco(String msg) {
    	if (msg.contains("%msg: <")) {
    		return msg.substring(msg.indexOf("%msg: <") + 7, msg.length() - 2);
    	}
    	return msg;
    }
    
}
